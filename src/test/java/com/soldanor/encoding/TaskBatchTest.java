/*
 * Shows that a task batch holds back the lines its per-slot listeners produce until every slot has
 * answered and clear is called, then writes them in slot order rather than in the order the slots
 * answered.
 */
package com.soldanor.encoding;

import static org.junit.Assert.*;

import com.soldanor.session.listener.ChannelListener;
import com.soldanor.subscriptions.ErrorCodes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class TaskBatchTest {

    @Test
    public void queuedTasksAreSentInSlotOrderOnceAllSlotsAreFilled() {
        List<String> lines = new ArrayList<>();
        TaskBatch batch = new TaskBatch(lines::add, true, false, 3);
        ChannelListener first = batch.find(0), second = batch.find(1), third = batch.find(2);
        // The slots answer out of order, third first, yet the output below still lists slot 0,
        // then 1, then 2.
        third.onFlag("5", true);
        first.onMessage(ErrorCodes.FIELD_ERROR, "a,b");
        assertFalse(batch.isComplete());
        second.onDrop("gone");
        assertTrue(batch.isComplete());
        assertTrue(lines.isEmpty());
        batch.clear();
        assertEquals(Arrays.asList(",FIELD_ERROR,a%2Cb", ",gone", ",5,UPDATE_LOST,UPDATE_LOST"), lines);
    }
}
