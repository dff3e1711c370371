/*
 * Forwards each entry unchanged to the shared SenderLog's logger, with no sender prefix, keeping
 * the throwable when one is given.
 */
package com.soldanor.f.d;

import com.soldanor.init.LogLevel;

/** Writes entries without a sender. */
class AnonymousWriter implements SenderWriter {
    private final SenderLog log;

    AnonymousWriter(SenderLog log) {
        this.log = log;
    }

    @Override
    public void write(LogLevel level, String message, Throwable t) {
        log.logger().log(level, message, t);
    }

    @Override
    public void write(LogLevel level, String message) {
        log.logger().log(level, message);
    }
}
