/*
 * Enumerates log categories, each carrying a fixed numeric code from 1 to 9 that getCode returns.
 */
package com.privetra.fui.utils.loglib.report;

/**
 * 日志类型
 */

public enum LogType {
    INSTALL(0x01),
    CRASH(0x02),
    UNINSTALL(0x03),
    ERROR(0x04),
    MESSAGE(0x05),
    FEEDBACK(0x06),
    FREQUENCY(0x07),
    PAY(0x08),
    HELP(0x09);

    private int code;

    LogType(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
