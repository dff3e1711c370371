/*
 * Runs three keyed tasks on one worker thread and checks that a task that throws does not stop the
 * later ones, and that the registry is left with nothing pending.
 */
package com.soldanor.scheduler;

import static org.junit.Assert.assertEquals;

import com.soldanor.init.Logger2;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class WorkerThreadTest {
    @Test
    public void runsTheBatchInOrderPastAFailure() throws Exception {
        TaskRegistry<String> registry = new TaskRegistry<String>("w", null, null, true, Logger2.getLogger("w"));
        List<String> ran = new ArrayList<>();
        // The middle task shares key "a" with the first and throws, so only the first and third
        // add to ran, giving the expected list 1 then 3.
        KeyedTask[] tasks = {
            new KeyedRunnable(registry, "a", () -> ran.add("1")),
            new KeyedRunnable(registry, "a", () -> { throw new IllegalStateException("x"); }),
            new KeyedRunnable(registry, "b", () -> ran.add("3")) };
        WorkerThread thread = new WorkerThread(registry, tasks);
        thread.setDaemon(true);
        thread.start();
        // The wait is capped at two seconds; if the thread is still running then, the asserts
        // below can see a partial list.
        thread.join(2000);
        assertEquals(List.of("1", "3"), ran);
        assertEquals(0, TaskRegistry.getPending(registry).size());
    }
}
