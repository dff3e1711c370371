package com.soldanor.diagnostics.log;

import com.soldanor.init.LogLevel;

/**
 * Logs events both in its own log and in the trace log of the session they concern; with no
 * such log, in the trace session it falls back to.
 */
public class EventLogger extends Logger2 {

    private final TraceSession fallback;

    EventLogger(java.util.logging.Logger logger) {
        super(logger);
        this.fallback = new TraceSession(getName(), null, this);
    }

    /** Logs the event here and in the session's trace log, where that log writes the level. */
    public void log(LogLevel level, String message, Logger2 traceLogger) {
        log(level, message);
        if (traceLogger.isEnabled(level)) {
            traceLogger.log(level, message);
        }
    }

    /** The trace session that records the events of no session's trace log. */
    public TraceSession fallback() {
        return fallback;
    }
}
