package com.soldanor.control;

/** Thrown when a session cannot be ended or controlled as asked. */
public class ControlException extends Exception {
    private static final long serialVersionUID = 1L;

    public ControlException(String message) {
        super(message);
    }
}
