/*
 * Runs a BooleanCallbackTask on a stub SessionChannel and checks that the channel's completion
 * ends the task cleanly while its failure reaches the executor as the same error.
 */
package com.soldanor.async2;

import static org.junit.Assert.*;

import com.soldanor.async.Callback;
import com.soldanor.async.Executor;
import com.soldanor.async.Outcome;
import com.soldanor.internal.session.SessionChannel;
import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class BooleanCallbackTaskTest {
    /**
     * Waits up to two seconds for the outcome: "ok" from a clean end, otherwise the error given to
     * the event or to onError, whichever completes the future first.
     */
    private Object run(SessionChannel channel, boolean flag) throws Exception {
        CompletableFuture<Object> end = new CompletableFuture<>();
        Executor.execute(new Callback() {
            public Outcome onExecute(Executor e) {
                e.addEvent(error -> end.complete(error == null ? "ok" : error));
                return e.runTask(new BooleanCallbackTask(channel, flag));
            }

            public void onError(Throwable error) {
                end.complete(error);
            }
        });
        return end.get(2, TimeUnit.SECONDS);
    }

    @Test
    public void theChannelsOutcomeEndsTheTask() throws Exception {
        // The stub succeeds when retain is true, fails with an IOException otherwise, and returns
        // true either way.
        SessionChannel channel = (retain, handler, attachment) -> {
            assertNull(attachment);
            if (retain) {
                handler.completed(null, attachment);
            } else {
                handler.failed(new IOException("closed"), attachment);
            }
            return true;
        };
        assertEquals("ok", run(channel, true));
        Object error = run(channel, false);
        assertTrue(String.valueOf(error), error instanceof IOException);
    }
}
