package com.soldanor.push.delivery;

import com.soldanor.push.Status;

/**
 * Interface for objects able to receive updates and to forward them to an
 * output.
 */
public interface UpdateSink {

    /**
     * Tells whether the sink is ready to perform forward operations.
     */
    boolean isReady();

    /**
     * Forwards the status to an output, together with the next available
     * sequence number.
     *
     * @param output is the actual output
     * @param status the metadata
     */
    void forward(UpdateOutput output, Status status, boolean realtime);

    /**
     * Offers an update to an output.
     *
     * @param output is the output
     * @param potential the content to send
     */
    int offer(UpdateOutput output, Object potential, boolean realtime, boolean messageSubscription);

}
