package com.soldanor.diagnostics.log;

import java.util.ArrayList;
import java.util.List;

/**
 * The trace of one subject (a subscription): trace lines go to the logger of the request that
 * opened it, or to the category's logger; records are kept as well, until cleared.
 */
public class TraceSession {

    private final String subject;
    private final Logger2 logger;
    private final Logger2 defaultLogger;
    private final List<String> records = new ArrayList<>();

    TraceSession(String subject, Logger2 logger, Logger2 defaultLogger) {
        this.subject = subject;
        this.logger = logger;
        this.defaultLogger = defaultLogger;
    }

    /** The factory of the trace sessions of a category. */
    public static TraceSessionFactory getFactory(String category) {
        return new TraceSessionFactory(category);
    }

    /** The logger of the request that opened the session, or null. */
    public Logger2 getLogger() {
        return logger;
    }

    private Logger2 target() {
        return logger != null ? logger : defaultLogger;
    }

    public boolean isEnabled() {
        return target().isTraceEnabled();
    }

    public void trace(String message) {
        target().trace(subject + " " + message);
    }

    /** Keeps a record of the session and writes it to the debug log. */
    public void record(String message) {
        synchronized (records) {
            records.add(message);
        }
        if (target().isDebugEnabled()) {
            target().debug(subject + " " + message);
        }
    }

    /** Drops the records kept. */
    public void clear() {
        synchronized (records) {
            records.clear();
        }
    }
}
