package com.soldanor.jms_extender.connection;

/**
 * A feature of the connector that the configuration turns on or off.
 */
public class Option {

    private final boolean enabled;

    Option(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
