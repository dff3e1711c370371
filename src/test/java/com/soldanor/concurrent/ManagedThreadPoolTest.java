/*
 * Checks that a ConnectionHost created with a thread range is a ManagedThreadPool. The pool must
 * run every task on its own threads, count started and completed tasks, grow under load within its
 * bound, and count a task given after stop as rejected.
 */
package com.soldanor.concurrent;

import static org.junit.Assert.*;

import com.soldanor.init.Logger2;
import com.soldanor.scheduler.BaseTask;
import com.soldanor.scheduler.ConnectionHost;
import com.soldanor.scheduler.ScopeNode;
import com.soldanor.scheduler.Transport;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Test;

public class ManagedThreadPoolTest {
    private ConnectionHost host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void tasksRunOnThePoolAndAreCounted() throws Exception {
        host = ConnectionHost.create(ScopeNode.newTransientScope("tp", Transport.OTHER, null), 4, 2, 1000L,
                Logger2.getLogger("tp"));
        assertTrue(host instanceof ManagedThreadPool);
        ManagedThreadPool pool = (ManagedThreadPool) host;
        // Right after creation the pool has 2 threads.
        assertEquals(2, host.createMonitor().getPoolSize());
        CountDownLatch latch = new CountDownLatch(20);
        AtomicInteger onHost = new AtomicInteger();
        for (int i = 0; i < 20; i++) {
            host.runTask(new BaseTask() {
                public void execute() {
                    // currentHost must report this host while running on the pool's threads.
                    if (ConnectionHost.currentHost() == host) {
                        onHost.incrementAndGet();
                    }
                    // The 5 ms sleep keeps tasks overlapping, which is what drives the pool to
                    // grow.
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                    }
                    latch.countDown();
                }
            });
        }
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        assertEquals(20, onHost.get());
        // The latch opens inside execute, before each task's completion is counted, so the
        // completed count is polled for up to 2 seconds.
        long until = System.currentTimeMillis() + 2000;
        while (pool.getCompletedCount() < 20 && System.currentTimeMillis() < until) {
            Thread.sleep(5);
        }
        assertEquals(20, pool.getStartedCount());
        assertEquals(20, pool.getCompletedCount());
        // Load grew the pool above 2 threads but not past 4.
        assertTrue(host.createMonitor().getPoolSize() > 2);
        assertTrue(host.createMonitor().getPoolSize() <= 4);
        // After stop, a new task is not run but counted as rejected; @After then calls stop a
        // second time.
        host.stop();
        host.runTask(new BaseTask() {
            public void execute() {
            }
        });
        assertEquals(1, pool.getRejectedCount());
    }
}
