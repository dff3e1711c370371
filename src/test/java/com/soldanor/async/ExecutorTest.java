/*
 * Checks that an Executor run ends through its callback, whether the body runs an Operation or
 * invokes a callee through an InvokerHolder, and that failures reach onError while the added event
 * sees them.
 */
package com.soldanor.async;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class ExecutorTest {
    private final List<Throwable> errors = new ArrayList<>();
    private final List<String> ended = new ArrayList<>();

    /**
     * Only one of op and callee is used: a non-null op runs as a task, otherwise the callee is
     * invoked with no arguments.
     */
    private void run(Operation op, Callee callee) {
        Executor.execute(new Callback() {
            public Outcome onExecute(Executor e) {
                // Records ok or failed for each run, so ended shows how every run finished, in
                // order.
                e.addEvent(error -> ended.add(error == null ? "ok" : "failed"));
                if (op != null) {
                    return e.runTask(op);
                }
                new InvokerHolder(new NoopInterceptor()).invoke(new Receiver() {
                }, callee, null, new Object[0], e);
                return Outcome.DONE;
            }

            public void onError(Throwable error) {
                errors.add(error);
            }
        });
    }

    @Test
    public void operationsAndInterceptedCallsEndThroughTheCallback() {
        run(new Operation() {
            protected void onStart() {
                onComplete();
            }
        }, null);
        run(null, (target, args) -> null);
        // These assertions follow the runs directly, so each run must have ended before execute
        // returns.
        assertEquals(0, errors.size());
        IOException io = new IOException("x");
        run(new SingleErrorOperation<IOException>() {
            protected void onStart() {
                reportError(io);
            }
        }, null);
        IllegalStateException ise = new IllegalStateException();
        run(null, (target, args) -> {
            throw ise;
        });
        // Both errors reach onError unchanged: the one the operation reported and the one the
        // callee threw.
        assertEquals(List.of(io, ise), errors);
        assertEquals(List.of("ok", "ok", "failed", "failed"), ended);
    }
}
