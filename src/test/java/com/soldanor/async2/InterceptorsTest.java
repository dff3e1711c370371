/*
 * Drives async interceptors through a helper that runs one call on an Executor and reduces it to a
 * future holding either "ok" or the error. The single test chains four cases. First, a
 * TimeoutTask's 50 ms limit expires before a far longer DelayedTask, so the call fails with
 * TimeoutError and the target is cancelled. Second, a short delay inside a long limit succeeds
 * once the delay passes. Third, a GuardedTask runs the callee on the test's ConnectionHost.
 * Fourth, a FutureTask passes on the exact exception of the CompletableFuture it wraps.
 */
package com.soldanor.async2;

import static org.junit.Assert.*;

import com.soldanor.async.Callback;
import com.soldanor.async.Callee;
import com.soldanor.async.Executor;
import com.soldanor.async.InvokerHolder;
import com.soldanor.async.Operation;
import com.soldanor.async.Outcome;
import com.soldanor.async.Receiver;
import com.soldanor.async.AbstractInterceptor;
import com.soldanor.init.Logger2;
import com.soldanor.scheduler.AssertionCheck;
import com.soldanor.scheduler.ConnectionHost;
import com.soldanor.scheduler.ScopeNode;
import com.soldanor.scheduler.Transport;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.After;
import org.junit.Test;

public class InterceptorsTest {
    private final AssertionCheck timer = new AssertionCheck("t");
    private final ConnectionHost host = ConnectionHost.create(
            ScopeNode.newTransientScope("guard", Transport.OTHER, null), 2, 1, null, Logger2.getLogger("guard"));

    /**
     * The timer and host are shared by every case, so they are released after each test to keep
     * scheduled timeouts and pool threads from outliving it.
     */
    @After
    public void stop() {
        timer.cancel();
        host.stop();
    }

    /** Runs the call through the interceptor; the future gets the error, or "ok". */
    private CompletableFuture<Object> call(AbstractInterceptor chain, Receiver target, Callee callee, Operation op) {
        // Completed at most once; whichever of the event or onError fires first decides the value
        // the test reads.
        CompletableFuture<Object> end = new CompletableFuture<>();
        Executor.execute(new Callback() {
            public Outcome onExecute(Executor e) {
                // The event receives null on success, which is turned into "ok" so a successful
                // call still gives a non-null result.
                e.addEvent(error -> end.complete(error == null ? "ok" : error));
                // A given Operation bypasses the interceptor chain entirely; chain, target and
                // callee are then unused.
                if (op != null) {
                    return e.runTask(op);
                }
                new InvokerHolder(chain).invoke(target, callee, null, new Object[0], e);
                return TimeoutTask.getCompletion(new TimeoutTask(null, null, ""));
            }

            // Errors raised by the executor itself also land in the future, so a failure never
            // leaves the test waiting until its timeout.
            public void onError(Throwable error) {
                end.complete(error);
            }
        });
        return end;
    }

    @Test
    public void timedOutDelayedGuardedAndFutureCalls() throws Exception {
        AtomicBoolean cancelled = new AtomicBoolean();
        // Target implements Cancellable so that a timeout can cancel it; the flag records whether
        // that happened.
        class Target implements Receiver, Cancellable {
            public void cancel() {
                cancelled.set(true);
            }
        }
        // The delay ends 10 seconds from now, far past the 50 ms limit, so the timeout must fire
        // first.
        AbstractInterceptor late = new DelayedTask(timer, System.currentTimeMillis() + 10000);
        Object error = call(new TimeoutTask(late, new TimerScheduler(timer, 50), "op"), new Target(),
                (t, a) -> null, null).get(2, TimeUnit.SECONDS);
        assertTrue(String.valueOf(error), error instanceof TimeoutError);
        assertEquals(50, ((TimeoutError) error).getTimeout());
        assertTrue(cancelled.get());

        long start = System.currentTimeMillis();
        // 60 ms of delay inside a 1000 ms limit: the call completes normally, and no sooner than
        // 60 ms after start.
        assertEquals("ok", call(new TimeoutTask(new DelayedTask(timer, start + 60), new TimerScheduler(timer, 1000),
                "op"), new Target(), (t, a) -> null, null).get(2, TimeUnit.SECONDS));
        assertTrue(System.currentTimeMillis() - start >= 60);

        ConnectionHost[] ranOn = new ConnectionHost[1];
        // The callee records the host it runs on, which must be the guard's host.
        assertEquals("ok", call(new GuardedTask(host, true), new Target(), (t, a) -> {
            ranOn[0] = ConnectionHost.currentHost();
            return null;
        }, null).get(2, TimeUnit.SECONDS));
        assertSame(host, ranOn[0]);

        CompletableFuture<String> cf = new CompletableFuture<>();
        // Null chain, target and callee select the Operation branch of call.
        CompletableFuture<Object> end = call(null, null, null, new FutureTask<>(cf));
        IllegalStateException ise = new IllegalStateException();
        // The future fails only after the call is already running, so the error must travel
        // through FutureTask to the event.
        cf.completeExceptionally(ise);
        assertSame(ise, end.get(2, TimeUnit.SECONDS));
    }
}
