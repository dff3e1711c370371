package com.soldanor.push.delivery;

import com.soldanor.push.Status;

/**
 * A deferred delivery of the content a buffer holds to one output: run by flush().
 */
abstract class DeliveryTask {

    /** Where the content goes */
    final UpdateOutput target;
    /** The status the delivery refers to */
    final Status status;
    /** Whether the content goes out as soon as possible */
    boolean realtime;

    DeliveryTask(UpdateOutput target, Status status) {
        this.target = target;
        this.status = status;
    }

    /** Delivers the content, numbered, to the target. */
    public abstract void flush();
}
