package com.soldanor.kernel.logging;

import com.soldanor.init.Logger2;

/** A logger of the server's kernel; {@link #getProvider} gives the provider of a category's loggers. */
public class Logger extends Logger2 {

    Logger(java.util.logging.Logger logger) {
        super(logger);
    }

    /** The provider of the loggers of a category. */
    public static LoggerProvider getProvider(String category) {
        return new LoggerProvider(new Logger(named(category)));
    }
}
