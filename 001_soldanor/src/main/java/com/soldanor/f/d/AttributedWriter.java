/*
 * Writes entries to the SenderLog's logger prefixed with the sender name and its attributes. It
 * exposes both so that another log can write under the same identity.
 */
package com.soldanor.f.d;

import com.soldanor.init.LogLevel;

/** Writes entries in the name of a sender, with the attributes it told. */
class AttributedWriter implements NamedSenderWriter {
    private final SenderLog log;
    private final String name;
    private final SenderAttributes attributes;

    AttributedWriter(SenderLog log, String name, SenderAttributes attributes, AttributedSender sender) {
        this.log = log;
        this.name = name;
        this.attributes = attributes;
    }

    @Override
    public String senderName() {
        return name;
    }

    @Override
    public SenderAttributes attributes() {
        return attributes;
    }

    @Override
    public void write(LogLevel level, String message, Throwable t) {
        // Example: name "feed" with attributes a=1 and b=2 gives "feed [a=1, b=2]: message"; with
        // no attributes the empty brackets remain.
        log.logger().log(level, name + " [" + attributes + "]: " + message, t);
    }

    @Override
    public void write(LogLevel level, String message) {
        log.logger().log(level, name + " [" + attributes + "]: " + message);
    }
}
