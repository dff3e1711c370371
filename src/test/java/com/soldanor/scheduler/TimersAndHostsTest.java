/*
 * Exercises the scheduler helpers on a fresh TaskScheduler per test, which the @After method stops
 * together with any ConnectionHost. The first test checks timing. A TimerTaskWrapper runs no
 * earlier than its start time, a PeriodicTask ticks every 20 ms until cancelled, and an
 * ExpiringTask fires once at its end time and then turns inactive. The second test builds a host
 * with limits and a child scope, and runs a task whose attached future must fail with
 * RequestTimeoutException. Meanwhile it queues 300 tasks under one key of a TaskRegistry, all of
 * which must run without overlapping.
 */
package com.soldanor.scheduler;

import static org.junit.Assert.*;

import com.soldanor.concurrent.TaskScheduler;
import com.soldanor.init.Logger2;
import java.util.TimerTask;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import org.junit.After;
import org.junit.Test;

public class TimersAndHostsTest {
    private final TaskScheduler scheduler = new TaskScheduler("timers");
    private ConnectionHost host;

    @After
    public void stop() {
        scheduler.stop();
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void delayedPeriodicAndExpiringTasks() throws Exception {
        long start = System.currentTimeMillis();
        AtomicLong ranAt = new AtomicLong();
        // The task is given an absolute time, start + 60 ms, rather than a delay.
        new TimerTaskWrapper(scheduler, start + 60, new TimerTask() {
            public void run() {
                ranAt.set(System.currentTimeMillis());
            }
        }).start();
        AtomicInteger ticks = new AtomicInteger();
        PeriodicTask periodic = new PeriodicTask(scheduler, now -> ticks.incrementAndGet(), null);
        // The first tick is at start + 10 and then every 20 ms, so ticks at 10, 30, 50, 70, 90 and
        // 110 ms fall within the 120 ms wait; checking for at least 4 leaves slack.
        periodic.schedule(start + 10, 20);
        AtomicInteger expired = new AtomicInteger();
        ExpiringTask expiring = new ExpiringTask(scheduler);
        // Scheduled from start to start + 30, the task fires once within the wait and afterwards
        // reports itself inactive.
        assertTrue(expiring.schedule(now -> expired.incrementAndGet(), start, start + 30));
        assertTrue(expiring.isActive());
        Thread.sleep(120);
        assertTrue(ranAt.get() - start >= 60);
        assertEquals(1, expired.get());
        assertFalse(expiring.isActive());
        periodic.cancel();
        int count = ticks.get();
        assertTrue("ticks " + count, count >= 4);
        Thread.sleep(60);
        // After cancel, at most one more tick than the recorded count is tolerated over the next
        // 60 ms.
        assertTrue(ticks.get() <= count + 1);
    }

    @Test
    public void scopesInheritTheirHostAndDurableRequestsTimeOut() throws Exception {
        host = ConnectionHost.createWithLimits(ScopeNode.newPersistentDurableScope("srv", Transport.SERVER, null),
                2, 1, null, 1, 50L, Logger2.getLogger("srv"));
        // A scope created with the host as parent has it as its host and SERVER as an ancestor
        // kind, while the host itself has no SSL ancestor.
        ScopeNode child = ScopeNode.newPersistentDurableScope("tls", Transport.SSL, host);
        assertSame(host, child.getHost());
        assertTrue(child.hasAncestorKind(Transport.SERVER));
        assertFalse(host.hasAncestorKind(Transport.SSL));
        assertEquals(1, host.semaphore.availablePermits());
        CompletableFuture<String> request = new CompletableFuture<>();
        host.runTask(new BaseTask() {
            public void execute() {
                // On the task's thread, currentEvents is expected to be a FutureSlot, and the
                // request future is attached to it after onStart.
                FutureSlot slot = (FutureSlot) ConnectionHost.currentEvents();
                slot.onStart();
                slot.attachFuture(request);
                try {
                    // The 80 ms sleep before expireStale lets the request age, and the test
                    // expects the future to fail with RequestTimeoutException, so the later
                    // runTask result "late " never completes it.
                    Thread.sleep(80);
                } catch (InterruptedException e) {
                }
                host.pool.expireStale();
                slot.runTask(() -> "late ", Logger2.getLogger("srv"));
            }
        });
        TaskRegistry<String> registry = new TaskRegistry<String>("keys", host, null, false, Logger2.getLogger("k"));
        AtomicInteger running = new AtomicInteger(), ran = new AtomicInteger(), overlaps = new AtomicInteger();
        // All 300 tasks share key "a". running counts how many task bodies are active at once, so
        // any value above 1 is recorded as an overlap.
        for (int i = 0; i < 300; i++) {
            registry.execute("a", () -> {
                if (running.incrementAndGet() > 1) {
                    overlaps.incrementAndGet();
                }
                ran.incrementAndGet();
                running.decrementAndGet();
            });
        }
        try {
            request.get(2, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof RequestTimeoutException);
        }
        // The wait gives the queued tasks time to drain before the totals are checked.
        Thread.sleep(100);
        assertEquals(300, ran.get());
        assertEquals(0, overlaps.get());
    }
}
