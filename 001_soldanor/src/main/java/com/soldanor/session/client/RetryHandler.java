package com.soldanor.session.client;

import java.io.IOException;

public interface RetryHandler {

    void onStart();

    /**
     * Shortcut for {@link #onStart()}, followed by {@link #onGiveUp()}
     * when {@link #canRetry()} holds.
     */
    default void finish() {
        onStart();
        if (canRetry()) {
            onGiveUp();
        }
    }

    boolean canRetry();

    void onRetry(int attempts, boolean halted);

    void onDelay(int count);

    void onGiveUp();

    void onIoError(IOException ex);

    void onFailure(Throwable t);
}
