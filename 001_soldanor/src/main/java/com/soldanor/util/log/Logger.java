package com.soldanor.util.log;

import com.soldanor.init.LogLevel;
import com.soldanor.init.Logger2;

/** Logger of a subsystem, named by the parts given to {@link #getLogger}. */
public class Logger extends Logger2 {
    protected Logger(java.util.logging.Logger logger) {
        super(logger);
    }

    public static Logger getLogger(String category, String name, String description) {
        return new Logger(named(category, name));
    }

    /** True when the logger writes nothing at all. */
    public boolean isDisabled() {
        return !isEnabled(LogLevel.FATAL);
    }

    /** Writes an entry with its detail, if the logger writes that level. */
    public static void log(Logger logger, LogLevel level, String message, Object detail) {
        if (logger.isEnabled(level)) {
            logger.log(level, detail == null ? message : message + " " + detail);
        }
    }
}
