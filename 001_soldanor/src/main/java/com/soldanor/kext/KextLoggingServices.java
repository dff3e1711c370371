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
}
