package com.soldanor.kext;

import com.soldanor.init.Logger2;

/**
 * Gives extensions their loggers.
 */
public class KextLoggingServices {

    private KextLoggingServices() {
    }

    public static KextLogger getLogger(String name) {
        return new KextLogger(Logger2.getLogger(name));
    }

    /** A logger for an extension over a logger of the server. */
    public static KextLogger getLogger(Logger2 logger) {
        return new KextLogger(logger);
    }
}
