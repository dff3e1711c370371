package com.soldanor.net.listener;

/** Told when an asynchronous flush of a writer is over. */
public interface FlushCallback {

    void flushed(boolean written);
}
