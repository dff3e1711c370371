package com.soldanor.scheduler;

import com.soldanor.init.Logger2;

/** Logger of the tasks of this package. */
final class Loggers {
    static final Logger2 logger = Logger2.getLogger(Loggers.class.getPackage().getName());

    private Loggers() {
    }
}
