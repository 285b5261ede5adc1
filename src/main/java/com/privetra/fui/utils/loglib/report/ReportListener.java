package com.privetra.fui.utils.loglib.report;

import com.privetra.fui.utils.loglib.report.mail.LogEvent;

/**
 * 回调
 */
public interface ReportListener {
    /**
     * Called when the log event has been reported.
     */
    void onSuccess(LogEvent event);
    /**
     * Called with the failure and the event whose reporting failed.
     */
    void onError(Throwable error, LogEvent event);
}
