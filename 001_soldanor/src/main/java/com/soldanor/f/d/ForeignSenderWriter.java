/*
 * Lets a sender from another log write into this one. The name and attributes come from the
 * wrapped writer, while the text goes to this SenderLog's logger.
 */
package com.soldanor.f.d;

import com.soldanor.init.LogLevel;

/** A sender of another log, writing to this one under its own name and attributes. */
class ForeignSenderWriter implements NamedSenderWriter {
    private final SenderLog log;
    private final NamedSenderWriter sender;

    ForeignSenderWriter(SenderLog log, NamedSenderWriter sender) {
        this.log = log;
        this.sender = sender;
    }

    @Override
    public String senderName() {
        return sender.senderName();
    }

    @Override
    public SenderAttributes attributes() {
        return sender.attributes();
    }

    @Override
    public void write(LogLevel level, String message, Throwable t) {
        // Name and attributes are fetched on every write, so the prefix follows whatever the
        // wrapped writer reports at that moment.
        log.logger().log(level, senderName() + " [" + attributes() + "]: " + message, t);
    }

    @Override
    public void write(LogLevel level, String message) {
        log.logger().log(level, senderName() + " [" + attributes() + "]: " + message);
    }
}
