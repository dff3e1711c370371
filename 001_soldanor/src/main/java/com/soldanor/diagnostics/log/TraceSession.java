package com.soldanor.diagnostics.log;

/**
 * The trace of one subject (a subscription): trace lines go to the logger of the request that
 * opened it, or to the category's logger; records go to the debug log.
 */
public class TraceSession {

    private final String subject;
    private final Logger2 logger;
    private final Logger2 defaultLogger;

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

    /** Writes a record of the session to the debug log. */
    public void record(String message) {
        if (target().isDebugEnabled()) {
            target().debug(subject + " " + message);
        }
    }

    /** Nothing to drop: no records are kept. */
    public void clear() {
    }
}
