package com.soldanor.core.async;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * The result of a request that completes later: a value, or a failure of one of the kinds the
 * request names ({@code E1}, {@code E2}, {@code E3}) or another. Callbacks added after the
 * completion run at once.
 */
public class PendingResult<R, E1, E2, E3> {

    private final String name;
    private final CompletableFuture<R> future = new CompletableFuture<>();

    public PendingResult(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Completes the request with its value; a request already completed keeps its outcome. */
    public boolean setResult(R result) {
        return future.complete(result);
    }

    /** Completes the request with a failure; a request already completed keeps its outcome. */
    public boolean setFailure(Throwable failure) {
        return future.completeExceptionally(failure);
    }

    public boolean isDone() {
        return future.isDone();
    }

    public boolean isFailed() {
        return future.isCompletedExceptionally();
    }

    /** Runs the callback with the value, once the request succeeds. */
    public void whenDone(Consumer<? super R> callback) {
        future.thenAccept(callback);
    }

    /** Runs the callback with the failure, once the request fails. */
    public void whenFailed(Consumer<? super Throwable> callback) {
        future.whenComplete((r, t) -> {
            if (t != null) {
                callback.accept(unwrap(t));
            }
        });
    }

    /** Runs the listener once the request completes, either way. */
    public void addListener(Runnable listener) {
        future.whenComplete((r, t) -> listener.run());
    }

    /** Runs the callback once the request completes, with the value or (value null) the failure. */
    public void addCallback(BiConsumer<? super R, ? super Throwable> callback) {
        future.whenComplete((r, t) -> callback.accept(r, t == null ? null : unwrap(t)));
    }

    private static Throwable unwrap(Throwable t) {
        return t instanceof CompletionException && t.getCause() != null ? t.getCause() : t;
    }

    @Override
    public String toString() {
        return name;
    }
}
