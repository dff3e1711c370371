package com.soldanor.async2;

import java.io.IOException;
import java.nio.channels.CompletionHandler;

/**
 * The completion handler that an {@link IoTask} hands out: completion completes the task, an
 * IOException is the task's error, any other throwable its failure.
 */
final class ListenerAdapter implements CompletionHandler<Object, Object> {

    private final IoTask owner;

    ListenerAdapter(IoTask owner) {
        this.owner = owner;
    }

    @Override
    public void completed(Object result, Object attachment) {
        owner.onComplete();
    }

    @Override
    public void failed(Throwable exc, Object attachment) {
        if (exc instanceof IOException) {
            IoTask.fail(owner, (IOException) exc);
        } else {
            owner.onFailure(exc);
        }
    }
}
