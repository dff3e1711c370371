/*
 * Checks that ThrottledUpdateSender thins a burst to the configured frequency. 50 updates go in at
 * about one every 10 ms, each followed by a poll that delivers only when the sender is due. The
 * listener collects sent updates, and updates folded into a later send are added to represented.
 * Skipping any update, or writing an error, fails the test.
 */
package com.soldanor.dispatch.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldanor.core.config.Frequency;
import com.soldanor.core.output.MessageWriter;
import com.soldanor.dispatch.UpdateKind;
import com.soldanor.dispatch.UpdateListener;
import com.soldanor.dispatch.table.TableItem;
import com.soldanor.events.UpdateEvent;
import com.soldanor.interfaces.metadata.Mode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.After;
import org.junit.Test;

public class ThrottledUpdateSenderTest {
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private final List<UpdateEvent> sent = new ArrayList<>();
    private final List<Long> times = new ArrayList<>();
    private int represented;
    private boolean empty;

    private final UpdateListener listener = new UpdateListener(sent::add) {
        // Records whether the last delivery had nothing to send, so serve can tell a real send
        // from an empty one.
        public void onEvent(UpdateKind kind) { empty = kind == UpdateKind.EMPTY; }
        public void setRepresented(int count) { represented += count; }
        // Throws, so no update may be dropped as skipped.
        public void setSkipped(int count) { throw new AssertionError("skipped " + count); }
    };

    private final MessageWriter writer = new MessageWriter() {
        public void write(String message) { }
        public void writeError(String message, Exception e) { throw new AssertionError(message, e); }
    };

    @After
    public void stop() {
        scheduler.shutdownNow();
    }

    /**
     * Polls once: when due, delivers the next update and, if one was sent, records the time and
     * tells the sender the send completed.
     */
    private void serve(ThrottledUpdateSender sender) {
        long now = System.currentTimeMillis();
        if (sender.isDue(now)) {
            empty = false;
            sender.deliverNext(listener);
            if (!empty) {
                times.add(now);
                sender.sendCompleted(true, now);
            }
        }
    }

    @Test
    public void burstOverTheFrequencyIsThinned() throws Exception {
        TableItem item = new TableItem(new SenderContext(scheduler, new Bandwidth(0)), 10, 50);
        // With Frequency(10) the test expects sends at least 100 ms apart.
        ThrottledUpdateSender sender = new ThrottledUpdateSender(item, 1, new Frequency(10), false, false);
        sender.setMinSequence(0);
        for (int i = 0; i < 50; i++) { // 100 updates a second for half a second
            sender.onUpdate(new UpdateEvent(Collections.singletonMap("price", "" + i), i, Mode.MERGE), false, null,
                    () -> false, writer);
            serve(sender);
            Thread.sleep(10);
        }
        // About 300 ms of further polling lets the held update go out.
        for (int i = 0; i < 30; i++) {
            serve(sender);
            Thread.sleep(10);
        }
        assertTrue("sent " + sent.size(), sent.size() >= 2 && sent.size() < 25);
        // The newest update, 49, is the last one sent.
        assertEquals(49, sent.get(sent.size() - 1).getSequence());
        // Every update is either sent or represented by a later send, 50 in all.
        assertEquals(50, sent.size() + represented);
        for (int i = 1; i < times.size(); i++) {
            assertTrue(times.get(i) - times.get(i - 1) >= 100);
        }
    }
}
