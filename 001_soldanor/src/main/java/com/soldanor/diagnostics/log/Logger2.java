package com.soldanor.diagnostics.log;

/** A logger of the diagnostics: the server's logger, from which the event loggers are had. */
public class Logger2 extends com.soldanor.init.Logger2 {

    protected Logger2(java.util.logging.Logger logger) {
        super(logger);
    }

    /** The logger of the diagnostics of that name. */
    public static Logger2 getDiagnosticLogger(String name) {
        return new Logger2(named(name));
    }

    /** The logger of the events of that name. */
    public static EventLogger getEventLogger(String name) {
        return new EventLogger(named(name));
    }
}
