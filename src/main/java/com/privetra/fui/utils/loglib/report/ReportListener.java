package com.privetra.fui.utils.loglib.report;

import com.privetra.fui.utils.loglib.report.event.LogEvent;

/**
 * 回调
 */
public interface ReportListener {
    /**
     * Called when reporting of a log event begins.
     */
    void onStarted(LogEvent event);
    /**
     * Called with the failure and the event whose reporting failed.
     */
    void onError(Throwable error, LogEvent event);
}
