package com.soldanor.snapshot;

/** Told when a data adapter has started and when it has stopped. */
public interface StopListener {
    void onStarted();

    void onStopped();
}
