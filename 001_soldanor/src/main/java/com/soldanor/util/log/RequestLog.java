/*
 * Passes each call unchanged to the wrapped Logger2; several methods are aliases at the same
 * level.
 */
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

    /**
     * Same level as warn below; both call logger.warn.
     */
    public void warning(String message) {
        logger.warn(message);
    }

    public boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }

    public void warn(String message) {
        logger.warn(message);
    }

    /** Logs a failure that needs attention, with its trace. */
    public void report(String message, Throwable t) {
        logger.error(message, t);
    }

    public void notice(String message) {
        logger.info(message);
    }

    /**
     * Identical to report: both log at error level with the throwable.
     */
    public void error(String message, Throwable t) {
        logger.error(message, t);
    }
}
