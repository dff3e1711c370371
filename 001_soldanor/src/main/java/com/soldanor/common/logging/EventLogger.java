package com.soldanor.common.logging;

import com.soldanor.init.LogLevel;

import java.net.Socket;

/**
 * Logger of unusual events of a connection (a buffer detached while in use, an input overflow...).
 * It is active when its debug entries are written.
 */
public class EventLogger extends Logger2 {
    protected EventLogger(java.util.logging.Logger logger) {
        super(logger);
    }

    public static EventLogger create(String category, String name, String description) {
        return new EventLogger(named(category, name));
    }

    public boolean isActive() {
        return isDebugEnabled();
    }

    /** Notes an event. */
    public void record(String event) {
        if (isActive()) {
            debug(event);
        }
    }

    /** Writes an entry about a socket, if there is a logger and it writes that level. */
    public static void log(EventLogger logger, LogLevel level, String message, Socket socket) {
        if (logger != null) {
            logger.logMessage(level, message, socket, null);
        }
    }
}
