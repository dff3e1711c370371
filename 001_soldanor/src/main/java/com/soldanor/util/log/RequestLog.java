package com.soldanor.util.log;

import com.soldanor.init.Logger2;

/** The log of the requests of a connection. */
public class RequestLog {
    private final Logger2 logger;

    public RequestLog(Logger2 logger) {
        this.logger = logger;
    }

    public void debug(String message) {
        logger.debug(message);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void warning(String message) {
        logger.warn(message);
    }
}
