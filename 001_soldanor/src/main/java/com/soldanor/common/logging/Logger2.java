package com.soldanor.common.logging;

import com.soldanor.init.LogLevel;

import java.net.Socket;

/** Logger of the connection layer: its entries may name the socket they concern. */
public class Logger2 extends com.soldanor.init.Logger2 {
    protected Logger2(java.util.logging.Logger logger) {
        super(logger);
    }

    /** The factory of the loggers of the given name, one per listener. */
    public static LoggerFactory forName(String name) {
        return new LoggerFactory(name);
    }

    /** The message, then the socket's remote end (host:port) if known, then the detail if any. */
    public static String describe(String message, Socket socket, Object detail) {
        StringBuilder sb = new StringBuilder(message);
        if (socket != null && socket.getInetAddress() != null) {
            sb.append(' ').append(socket.getInetAddress().getHostAddress()).append(':').append(socket.getPort());
        }
        if (detail != null) {
            sb.append(' ').append(detail);
        }
        return sb.toString();
    }

    public void logMessage(LogLevel level, String message, Socket socket, Object detail) {
        if (isEnabled(level)) {
            log(level, describe(message, socket, detail));
        }
    }

    public void logThrowable(LogLevel level, String message, Throwable t, Socket socket, Object detail) {
        if (isEnabled(level)) {
            log(level, describe(message, socket, detail), t);
        }
    }
}
