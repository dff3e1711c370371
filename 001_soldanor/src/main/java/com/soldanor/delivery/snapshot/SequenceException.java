package com.soldanor.delivery.snapshot;

/** An update came out of order in a way the reordering buffer cannot mend. */
public class SequenceException extends Exception {
    public SequenceException(String message) {
        super(message);
    }
}
