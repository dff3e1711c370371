/*
 * Checks how buffered updates are flushed to an UpdateOutput. BatchMerge sends the history a
 * DistinctBuffer kept, followed by an END marker. PendingMerge sends a MergeBuffer's merged value
 * once. Out records each update as "seq mode value" and ignores status, so the assertions compare
 * those strings.
 */
package com.soldanor.push.delivery;

import static org.junit.Assert.*;

import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.push.Status;
import java.util.*;
import org.junit.Test;

public class MergeTasksTest {

    static class Out extends UpdateOutput {
        final List<String> sent = new ArrayList<>();

        public void sendUpdate(Object u, Mode m, long seq, boolean rt, int vp, boolean snap, boolean direct) {
            sent.add(seq + " " + m + " " + u);
        }

        public void sendStatus(long seq, Status s) {
        }
    }

    @Test
    public void distinctHistoryThenEnd() {
        DistinctBuffer buf = new DistinctBuffer(2);
        buf.add("a");
        buf.add("b");
        buf.add("c"); // the oldest is dropped
        Out out = new Out();
        new BatchMerge(buf, out, null).flush();
        // With a capacity of 2 only b and c remain, and the END marker follows with the next
        // sequence number.
        assertEquals(Arrays.asList("1 DISTINCT b", "2 DISTINCT c", "3 DISTINCT END"), out.sent);
    }

    @Test
    public void mergedValuesCleanedOnce() {
        MergeBuffer buf = new MergeBuffer();
        Out out = new Out();
        new PendingMerge(buf, out, null).flush(); // nothing yet: nothing sent
        assertTrue(out.sent.isEmpty());
        Map<String, String> u = new HashMap<>();
        u.put("x", "1");
        u.put("y", null);
        buf.add(u);
        // The later x=2 replaces x=1 and the null-valued y is left out, so a single merged update
        // {x=2} is sent.
        buf.add(Collections.singletonMap("x", "2"));
        new PendingMerge(buf, out, null).flush();
        assertEquals(Arrays.asList("2 MERGE {x=2}"), out.sent);
        assertTrue(MergeBuffer.isCleaned(buf));
    }
}
