/*
 * A Serializable version entry that travels between the fetch task, the dialog activity and
 * DownloadService as Intent extras. download_path holds alternative URLs that are tried in order.
 */
package com.privetra.fui.net.upgrade;

import java.io.Serializable;

/**
 * Version
 */
public class Version implements Serializable {
    public int version_code;     //版本号
    public String version_name;     //版本名
    /**
     * A negative state on the entry with code 112 sets the deprecation flag.
     */
    public int state;           //版本作废后
    public ReleaseNote[] release_note;    //更新提示
    public String[] download_path;      //最新版本下载地

    @Override
    public String toString() {
        return "";
    }

    public static class ReleaseNote implements Serializable {
        public String id;
        public int type;
        public String describe;

        @Override
        public String toString() {
            return "";
        }
    }
}
