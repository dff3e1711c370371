package com.soldanor.init;

/** Diagnostic log of a subsystem: traces and the exceptions noted while debugging it. */
public class DiagnosticLog extends Logger2 {
    protected DiagnosticLog(java.util.logging.Logger logger) {
        super(logger);
    }

    public static DiagnosticLog create(String category, String name, String description) {
        return new DiagnosticLog(named(category, name));
    }

    public void logException(String message, Throwable t) {
        log(LogLevel.DEBUG, message, t);
    }
}
