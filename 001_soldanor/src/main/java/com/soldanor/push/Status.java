package com.soldanor.push;

/** A status notice of a subscription (not an update), sent to the client in the updates' order. */
public class Status {
    private final String code;
    private final String message;

    public Status(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + (message == null ? "" : " " + message);
    }
}
