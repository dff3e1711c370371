package com.soldanor.logging.api;

import com.soldanor.init.LogLevel;
import com.soldanor.init.Logger2;

import java.net.Socket;

/** Logger whose entries may concern a socket: the socket's remote end is appended to the message. */
public class Logger extends Logger2 {
    Logger(java.util.logging.Logger logger) {
        super(logger);
    }

    public void log(LogLevel level, String message, Socket socket, Object detail) {
        if (!isEnabled(level)) {
            return;
        }
        StringBuilder sb = new StringBuilder(message);
        if (socket != null && socket.getInetAddress() != null) {
            sb.append(' ').append(socket.getInetAddress().getHostAddress()).append(':').append(socket.getPort());
        }
        if (detail != null) {
            sb.append(' ').append(detail);
        }
        log(level, sb.toString());
    }
}
