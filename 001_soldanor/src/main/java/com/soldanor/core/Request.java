package com.soldanor.core;

/** A change of a live subscription that a client requested, applied by the subscription itself. */
public interface Request {

    /** The name of the change, for the log. */
    String describe();
}
