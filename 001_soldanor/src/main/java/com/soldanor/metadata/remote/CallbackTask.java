package com.soldanor.metadata.remote;

import java.util.function.Consumer;

/** Hands the outcome of an asynchronous call (null on success) to its callback. */
class CallbackTask implements Runnable {
    private final Consumer<Throwable> callback;
    private final Throwable error;

    CallbackTask(Consumer<Throwable> callback, Throwable error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        callback.accept(error);
    }
}
