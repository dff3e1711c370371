package com.soldanor.util.logging;

/**
 * Logger of one session of work (e.g. one connection): every entry is prefixed by the session's
 * context, so the entries of a connection can be told apart.
 */
public class Logger2 {
    private final com.soldanor.init.Logger2 logger;
    private final String context;

    protected Logger2(com.soldanor.init.Logger2 logger, String context) {
        this.logger = logger;
        this.context = context == null ? "" : context;
    }

    /** The factory deriving, from a session logger, loggers of the given name with the same context. */
    public static LoggerFactory getFactory(String name) {
        return new LoggerFactory(com.soldanor.init.Logger2.getLogger(name));
    }

    public String getContext() {
        return context;
    }

    private String prefixed(String message) {
        return context.isEmpty() ? message : context + " " + message;
    }

    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }

    public void debug(String message) {
        if (logger.isDebugEnabled()) logger.debug(prefixed(message));
    }

    public void debug(String message, Throwable t) {
        if (logger.isDebugEnabled()) logger.debug(prefixed(message), t);
    }

    public void info(String message) {
        logger.info(prefixed(message));
    }

    public void info(String message, Throwable t) {
        logger.info(prefixed(message), t);
    }

    public void warn(String message) {
        logger.warn(prefixed(message));
    }

    public void warn(String message, Throwable t) {
        logger.warn(prefixed(message), t);
    }

    public void error(String message) {
        logger.error(prefixed(message));
    }

    public void error(String message, Throwable t) {
        logger.error(prefixed(message), t);
    }
}
