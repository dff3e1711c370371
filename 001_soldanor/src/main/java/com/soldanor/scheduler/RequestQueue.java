package com.soldanor.scheduler;

import com.soldanor.core.collections.NodeSet;
import com.soldanor.core.collections.SetNode;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tracks the {@link FutureSlot} instances that are running and expires
 * those that have been running for at least {@link #timeoutMillis}.
 * <p>
 * The timeout sweep runs inside {@link #expireStale()}. Each expired slot
 * completes its future exceptionally with {@link RequestTimeoutException}.
 * <p>
 * Semaphore acquire/release helpers record how long callers wait for a
 * permit and compensate for interrupted acquires.
 *
 * @see FutureSlot
 */
public class RequestQueue {
    /**
     * Number of releases to absorb: incremented by {@link #acquireSlot} when
     * its wait is interrupted, decremented by {@link #releaseSlot} instead of
     * releasing a permit.
     */
    private final AtomicInteger pendingReleases;
    private final ConcurrentLinkedQueue<Long> timestamps;

    /**
     * Registered slots. Slots register on {@link #attach} and unregister
     * on {@link #detach}.
     */
    private final NodeSet<FutureSlot> nodes;
    private final AtomicInteger activeCount;
    private final Long timeoutMillis;
    private volatile boolean active;

    /**
     * Marker for a slot that expired before a future was attached to it.
     * Compared by identity.
     */
    private static final CompletableFuture<Void> pendingMarker = new CompletableFuture<>();
    /**
     * Marker for a slot whose future needs no further completion. Set either
     * by {@link FutureSlot#expireIfNeeded} or by {@link FutureSlot#attachFuture}.
     */
    private static final CompletableFuture<Void> completedMarker = CompletableFuture.completedFuture(null);
    
    /**
     * Constructs a request queue with the given timeout.
     *
     * @param timeoutMillis the time in milliseconds after which a slot expires;
     *                      if {@code null} or non-positive, slots never expire
     */
    public RequestQueue(Long timeoutMillis) {
        this.pendingReleases = new AtomicInteger(0);
        this.timestamps = new ConcurrentLinkedQueue<>();
        this.nodes = new NodeSet<>();
        this.activeCount = new AtomicInteger(0);
        this.active = false;
        if (timeoutMillis == null || timeoutMillis <= 0L) {
            // slots never expire
            this.timeoutMillis = null;
        } else {
            // A distinct instance, as the slots also use it as a lock
            this.timeoutMillis = new Long(timeoutMillis.longValue());
        }
    }
    
    /**
     * Registers a FutureSlot as active and returns its registration handle.
     *
     * @param entry the FutureSlot to register
     * @return the set-node registered for this entry
     */
    private SetNode attach(FutureSlot entry) {
        if (!active) {
            active = true;
        }
        activeCount.incrementAndGet();
        return nodes.add(entry);
    }
    
    /**
     * Detaches a FutureSlot from the active set.
     */
    private FutureSlot detach(SetNode node) {
        assert active;
        assert node != null;
        assert node.getSet() == nodes;
        FutureSlot entry = (FutureSlot)node.remove();
        assert entry != null;
        activeCount.decrementAndGet();
        return entry;
    }

    /**
     * Returns the number of active requests.
     * <p>
     * Will be 0 when no slot has ever been registered.
     * </p>
     *
     * @return the count of registered slots
     */
    public int getActiveCount() {
        if (active) {
            int count = activeCount.get();
            assert count >= 0;
            return count;
        }
        return 0;
    }
    
    /**
     * Returns how long the first registered slot has been running.
     * <p>
     * If there is no such slot, returns 0.
     * </p>
     *
     * @return the elapsed time of the first slot, or 0 if none
     */
    public long headDelay() {
        if (active) {
            FutureSlot oldest = nodes.first();
            return oldest == null ? 0L : oldest.getElapsedMillis();
        } else {
            return 0L;
        }
    }
    
    /**
     * Expires, from the first one on, the slots that have been running for
     * at least the configured timeout. Does nothing if there is no timeout.
     */
    public void expireStale() {
        if (timeoutMillis == null || !active) {
            return;
        }
        FutureSlot previous = null;
        FutureSlot entry;
        
        java.util.Iterator<FutureSlot> slots = nodes.iterator();
        while (slots.hasNext() && (entry = slots.next()) != null) {
            if (entry == previous) {
                assert false;
                break;
            }
            if (entry.getElapsedMillis() < timeoutMillis.longValue()) {
                break;
            }
            previous = entry;
            if (!FutureSlot.tryExpire(entry)) {
                return;
            }
        }
    }
    
    /**
     * Acquires a permit on the given semaphore. While waiting, the time the
     * wait began is recorded in {@link #timestamps} so that
     * {@link #oldestWaitMillis()} can report it.
     * <p>
     * If the wait was interrupted, increments the overflow guard
     * so that the matching release is absorbed.
     *
     * @param semaphore the concurrency limiter
     */
    public void acquireSlot(Semaphore semaphore) {
        if (semaphore.tryAcquire(1)) {
            return;
        }
        timestamps.add(System.currentTimeMillis());
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            pendingReleases.incrementAndGet();
        }
        timestamps.poll();
    }

    /**
     * Releases a permit on the semaphore.
     * <p>
     * If a previous {@link #acquireSlot} was interrupted (incrementing
     * {@link #pendingReleases}), this release is silently absorbed instead
     * of incrementing the semaphore permit count.
     *
     * @param semaphore the concurrency limiter to release
     */
    public void releaseSlot(Semaphore semaphore) {
        while (true) {
            int waiting = pendingReleases.get();
            if (waiting > 0) {
                if (pendingReleases.compareAndSet(waiting, waiting - 1)) {
                    return;
                }
            } else {
                semaphore.release();
                return;
            }
        }
    }

    /**
     * Returns the elapsed wait time of the oldest pending semaphore acquire,
     * or {@code null} if nobody is waiting.
     *
     * @return milliseconds the oldest waiter has been waiting, or {@code null}
     */
    public Long oldestWaitMillis() {
        Long ts = timestamps.peek();
        if (ts == null) {
            return null;
        }
        return Long.valueOf(System.currentTimeMillis() - ts.longValue());
    }

    static SetNode attachTo(RequestQueue queue, FutureSlot entry) {
        return queue.attach(entry);
    }
    static Long getTimeoutMillis(RequestQueue queue) {
        return queue.timeoutMillis;
    }
    static CompletableFuture getPendingMarker() {
        return pendingMarker;
    }
    static CompletableFuture getCompletedMarker() {
        return completedMarker;
    }
    static FutureSlot detachFrom(RequestQueue queue, SetNode node) {
        return queue.detach(node);
    }
}
