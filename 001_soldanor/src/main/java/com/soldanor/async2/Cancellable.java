package com.soldanor.async2;

/**
 * An object allowing an operation in progress to be cancelled.
 */
public interface Cancellable {

    /**
     * Cancel the operation.
     */
    void cancel();

}
