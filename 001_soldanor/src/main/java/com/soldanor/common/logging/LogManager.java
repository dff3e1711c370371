package com.soldanor.common.logging;

/** Gives the connection-layer {@link Logger2} of a name. */
public final class LogManager {
    private LogManager() {
    }

    public static Logger2 getLogger(String name) {
        return new Logger2(java.util.logging.Logger.getLogger(name == null ? "" : name));
    }
}
