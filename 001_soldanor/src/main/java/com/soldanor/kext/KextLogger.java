package com.soldanor.kext;

import com.soldanor.init.Logger2;

/**
 * Logger handed to extensions, written over the server's logging facade.
 */
public class KextLogger {

    private final Logger2 logger;

    KextLogger(Logger2 logger) {
        this.logger = logger;
    }

    public boolean isTraceEnabled() {
        return logger.isTraceEnabled();
    }

    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public void trace(String message) {
        logger.trace(message);
    }

    public void debug(String message) {
        logger.debug(message);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void warn(String message) {
        logger.warn(message);
    }

    public void error(String message, Throwable t) {
        logger.error(message, t);
    }

    /**
     * Logs an error that the extension has handled: the cause is told in the message and its
     * stack trace is only logged at debug level.
     */
    public void softError(String message, Throwable t) {
        logger.error(message + " (" + t + ")");
        if (logger.isDebugEnabled()) {
            logger.debug(message, t);
        }
    }
}
