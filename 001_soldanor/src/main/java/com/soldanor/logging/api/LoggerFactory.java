package com.soldanor.logging.api;

/** Gives the {@link Logger} of a name. */
public final class LoggerFactory {
    private LoggerFactory() {
    }

    public static Logger getLogger(String name) {
        return new Logger(java.util.logging.Logger.getLogger(name == null ? "" : name));
    }
}
