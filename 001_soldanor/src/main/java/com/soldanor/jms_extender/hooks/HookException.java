package com.soldanor.jms_extender.hooks;

/** An error that a hook of the JMS extender reports; the request it was asked about fails. */
public class HookException extends Exception {
    public HookException(String message) {
        super(message);
    }

    public HookException(String message, Throwable cause) {
        super(message, cause);
    }
}
