package com.soldanor.common.logging;

import com.soldanor.util.listener.Listener;

/** Creates the loggers of one name for the listeners: a listener's logger is named after it. */
public class LoggerFactory {
    private final String name;

    LoggerFactory(String name) {
        this.name = name;
    }

    public Logger2 create(Listener listener) {
        String listenerName = listener == null ? null : listener.getName();
        StringBuilder full = new StringBuilder(name == null ? "" : name);
        if (listenerName != null && !listenerName.isEmpty()) {
            full.append(full.length() == 0 ? "" : ".").append(listenerName);
        }
        return new Logger2(java.util.logging.Logger.getLogger(full.toString()));
    }
}
