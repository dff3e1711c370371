/*
 * Adapts a CompletableFuture to the tracked-operation lifecycle. run() registers a handler on the
 * future. When the future completes exceptionally the handler calls onFailure, and otherwise it
 * calls onComplete; both close the log scope through TrackedOperation0.
 */
package com.soldanor.async2;

import com.soldanor.runtime.LogSession;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;

/**
 * A task that completes when the given future completes.
 */
public class FutureTask<T> extends TrackedOperation0 {

    private CompletableFuture<T> future;

    private BiFunction<T, Throwable, Void> handler;

    public FutureTask(
        CompletableFuture<T> future) {
        this.future = future;
        // The method reference is built once here, so each call to run() reuses the same handler.
        this.handler = this::onResult;
    }

    public FutureTask(
        CompletableFuture<T> future, LogSession session,
        String name) {

        super(session, name);
        this.future = future;
        this.handler = this::onResult;
    }

    @Override
    public final void run() {
        future.handle(handler);
    }

    /**
     * Returns Void null only because handle requires a BiFunction; the future that handle derives
     * is never read.
     */
    private Void onResult(T result, Throwable error) {
        final int flags = TaskContext.getCounter();
        if (error != null) {
            // failure
            onFailure(error);
            if (flags == 0) {
                return null;
            }
        }
        onComplete();
        return null;
    }
}
