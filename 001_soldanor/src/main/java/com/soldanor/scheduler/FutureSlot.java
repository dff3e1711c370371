package com.soldanor.scheduler;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import com.soldanor.core.collections.SetNode;
import com.soldanor.init.Logger2;

/**
 * Task registered in a {@link RequestQueue} while it runs, to which a
 * {@link CompletableFuture} can be attached.
 * <p>
 * When the queue expires this slot, the attached future is completed
 * exceptionally with a {@link RequestTimeoutException}; a future attached
 * after the expiry is completed the same way.
 *
 * @see RequestQueue
 */
public final class FutureSlot extends TimedTask {
    private volatile SetNode node;
    private CompletableFuture<?> pendingFuture = null;
    final RequestQueue queue;
    private static final String failureMessage;

    static {
        // Decode the message
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 82;
                    break;
                case 4:
                    key = 55;
                    break;
                case 5:
                    key = 107;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (96 ^ key));
        }
        failureMessage = new String(chars).intern();
    }

    public FutureSlot(RequestQueue queue, MeteredThread parent) {
        super(parent);
        this.queue = queue;
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * Also registers this slot in the queue.
     */
    @Override
    public void onStart() {
        node = RequestQueue.attachTo(queue, this);
        super.onStart();
    }
    
    /**
     * Attaches the future to be failed if this slot expires.
     * Does nothing when the queue has no timeout.
     */
    public void attachFuture(CompletableFuture<?> future) {
        if (RequestQueue.getTimeoutMillis(queue) != null) {
            synchronized (RequestQueue.getTimeoutMillis(queue)) {
                if (pendingFuture == RequestQueue.getPendingMarker()) {
                    future.completeExceptionally(new RequestTimeoutException(getElapsedMillis(), true));
                    pendingFuture = RequestQueue.getCompletedMarker();
                } else {
                    assert pendingFuture == null;
                    if (pendingFuture != null) {
                        // Reached only with assertions disabled
                        future.completeExceptionally(new Exception(failureMessage));
                    } else if (!future.isDone()) {
                        pendingFuture = future;
                    } else {
                        pendingFuture = RequestQueue.getCompletedMarker();
                    }
                }
            }
        }
    }
    
    private boolean expireIfNeeded() {
        assert RequestQueue.getTimeoutMillis(queue) != null;
        synchronized (RequestQueue.getTimeoutMillis(queue)) {
            if (pendingFuture == RequestQueue.getPendingMarker()) {
                return false;
            } 
            if (pendingFuture == null) {
                pendingFuture = RequestQueue.getPendingMarker();
                return false;
            }
            if (pendingFuture == RequestQueue.getCompletedMarker()) {
                return true;
            }
            pendingFuture.completeExceptionally(new RequestTimeoutException(getElapsedMillis(), false));
            pendingFuture = RequestQueue.getCompletedMarker();
            return true;
        }
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * Then removes this slot from the queue.
     */
    @Override
    public long runTask(Supplier<String> lateMessage, Logger2 logger) {
        long answer = super.runTask(lateMessage, logger);
        FutureSlot detached = RequestQueue.detachFrom(queue, node);
        assert detached == this;
        return answer;
    }
    
    static boolean tryExpire(FutureSlot entry) {
        return entry.expireIfNeeded();
    }
}
