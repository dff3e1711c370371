package com.soldanor.init;

import java.util.logging.Level;

/** Severity of a log entry, mapped onto java.util.logging levels. */
public enum LogLevel {
    TRACE(Level.FINEST), DEBUG(Level.FINE), INFO(Level.INFO), WARN(Level.WARNING), ERROR(Level.SEVERE), FATAL(Level.SEVERE);

    final Level level;

    LogLevel(Level level) {
        this.level = level;
    }
}
