package com.soldanor.util.logging;

/** Derives, from a session logger, a logger of this factory's name that keeps the session's context. */
public class LoggerFactory {
    private final com.soldanor.init.Logger2 logger;

    LoggerFactory(com.soldanor.init.Logger2 logger) {
        this.logger = logger;
    }

    public Logger2 create(Logger2 session) {
        return new Logger2(logger, session == null ? null : session.getContext());
    }
}
