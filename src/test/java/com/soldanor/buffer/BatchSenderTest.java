/*
 * Checks that BatchSender sends the first packet at once and, within the send age, holds back
 * later ones so that only the newest goes out, and that an expiry task closes a channel still
 * waiting. The fake endpoint records each payload and acknowledges it immediately.
 */
package com.soldanor.buffer;

import static org.junit.Assert.*;

import com.soldanor.engine.session.SessionRecord;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Test;

public class BatchSenderTest {
    final List<String> sent = new CopyOnWriteArrayList<>();
    final SessionHub hub = new SessionHub(new SessionRecord(null, null, null), new SessionHub.Endpoint() {
        public void send(byte[] h, int hl, byte[] p, int pl, SendCallback cb, boolean flush, boolean last) {
            // The first four header bytes must hold the payload length big-endian; for "a" they
            // are 0, 0, 0, 1.
            assertEquals(pl, ((h[0] & 0xff) << 24) | ((h[1] & 0xff) << 16) | ((h[2] & 0xff) << 8) | (h[3] & 0xff));
            sent.add(new String(p, 0, pl));
            cb.onSent();
        }
        public void close(boolean force, String key) {
            sent.add("close " + key);
        }
    });

    @After
    public void reset() {
        // The send age is static, so it is reset to keep later tests free of it.
        SessionHub.setMaxSendAge(-1);
    }

    @Test
    public void holdsBackAllButTheLatestWithinTheSendAge() throws Exception {
        SessionHub.setMaxSendAge(100);
        BatchSender sender = new BatchSender(hub, new Token());
        sender.schedule(new Packet("a".getBytes(), true));
        sender.schedule(new Packet("b".getBytes(), true));
        sender.schedule(new Packet("c".getBytes(), true));
        // Only "a" goes out right away; b and c wait, and c replaces b.
        assertEquals(List.of("a"), sent);
        // 400 ms is well past the 100 ms age, so the held packet has been sent by then.
        Thread.sleep(400);
        assertEquals(List.of("a", "c"), sent);
    }

    @Test
    public void expiryClosesAChannelStillWaiting() {
        ChannelRef channel = new ChannelRef(hub, "k1");
        new ExpiryTimerTask(channel).run();
        assertFalse(channel.isWaiting());
        assertEquals(List.of("close k1"), sent);
    }
}
