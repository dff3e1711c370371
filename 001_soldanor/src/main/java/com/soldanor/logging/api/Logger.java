package com.soldanor.logging.api;

import com.soldanor.init.LogLevel;

import java.net.Socket;

/** Logger whose entries may concern a socket: the socket's remote end is appended to the message. */
public class Logger extends com.soldanor.common.logging.Logger2 {
    Logger(java.util.logging.Logger logger) {
        super(logger);
    }

    public void log(LogLevel level, String message, Socket socket, Object detail) {
        logMessage(level, message, socket, detail);
    }
}
