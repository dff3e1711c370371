/*
 * Extends the init Logger2 with a named factory method and a socket-aware entry that builds its
 * text only after the level check passes.
 */
package com.soldanor.util.logging;

import com.soldanor.init.LogLevel;

import java.net.Socket;

/** Trace logger of the selector loops; entries may name the socket they concern. */
public class TraceLogger extends com.soldanor.init.Logger2 {
    protected TraceLogger(java.util.logging.Logger logger) {
        super(logger);
    }

    public static TraceLogger create(String category, String name, String description) {
        return new TraceLogger(named(category, name));
    }

    public boolean isEnabled() {
        return isInfoEnabled();
    }

    public void logFailure(String message, Throwable t) {
        error(message, t);
    }

    /**
     * Returns at once for a disabled level, so describe is never called and no text is built; its
     * third argument is passed as null.
     */
    public static void logSocket(TraceLogger logger, LogLevel level, String message, Socket socket) {
        if (!logger.isEnabled(level)) {
            return;
        }
        logger.log(level, com.soldanor.common.logging.Logger2.describe(message, socket, null));
    }
}
