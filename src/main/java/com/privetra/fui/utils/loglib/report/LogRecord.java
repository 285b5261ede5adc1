/*
 * Mutable holder for one log entry: its LogType, a list of codes, the full text and ordered extra
 * parameters.
 */
package com.privetra.fui.utils.loglib.report;

import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * Log记录
 */

public class LogRecord {
    /**
     * Log类型
     */
    public LogType type;
    /**
     * Code列表
     */
    public LinkedList<Integer> codes;
    /**
     * Log整体内容
     */
    public String content;
    /**
     * 备注参数
     */
    public LinkedHashMap<String, String> params = new LinkedHashMap<>();

    /**
     * Returns empty text whatever fields are set.
     */
    @Override
    public String toString() {
        return "";
    }
}
