package com.soldanor.core.log;

import com.soldanor.util.logging.Logger2;

/**
 * The log of one connection: every entry names the listener and the client of the connection.
 */
public class ConnectionLog extends Logger2 {
    ConnectionLog(com.soldanor.init.Logger2 logger, String context) {
        super(logger, context);
    }

    /** The factory of the connection logs of the given logger name. */
    public static ConnectionLogFactory factory(String name) {
        return new ConnectionLogFactory(com.soldanor.init.Logger2.getLogger(name));
    }
}
