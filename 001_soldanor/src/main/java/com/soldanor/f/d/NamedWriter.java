/*
 * Prefixes each entry with a fixed sender name and a colon before passing it to the SenderLog's
 * logger; no attributes are shown.
 */
package com.soldanor.f.d;

import com.soldanor.init.LogLevel;

/** Writes entries in the name of a sender. */
class NamedWriter implements SenderWriter {
    private final SenderLog log;
    private final String name;

    NamedWriter(SenderLog log, String name) {
        this.log = log;
        this.name = name;
    }

    @Override
    public void write(LogLevel level, String message, Throwable t) {
        log.logger().log(level, name + ": " + message, t);
    }

    @Override
    public void write(LogLevel level, String message) {
        log.logger().log(level, name + ": " + message);
    }
}
