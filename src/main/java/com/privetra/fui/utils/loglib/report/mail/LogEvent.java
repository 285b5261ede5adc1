package com.privetra.fui.utils.loglib.report.mail;

import com.privetra.fui.utils.loglib.report.LogRecord;
import com.privetra.fui.utils.loglib.report.LogType;

import java.util.LinkedList;

/**
 * What a report listener hears about a sent log: its type and the record codes it carried.
 */
public class LogEvent {
    private final LogType type;
    private final LinkedList<Integer> codes;

    public LogEvent(LogRecord record) {
        this.type = record.type;
        this.codes = record.codes;
    }

    public LogType getType() {
        return type;
    }

    public LinkedList<Integer> getCodes() {
        return codes;
    }

    @Override
    public String toString() {
        return "LogEvent{" + type + ", " + codes + '}';
    }
}
