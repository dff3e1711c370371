package com.soldanor.kernel.logging;

/** Gives the logger to use for a request: the request's own one if it has one, else the category's. */
public class LoggerProvider {

    private final Logger logger;

    LoggerProvider(Logger logger) {
        this.logger = logger;
    }

    public Logger getLogger(Logger requested) {
        return requested != null ? requested : logger;
    }
}
