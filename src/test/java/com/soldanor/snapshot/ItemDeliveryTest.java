package com.soldanor.snapshot;

import com.soldanor.init.Logger2;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.push.Status;
import com.soldanor.push.delivery.SequencedForwarder;
import com.soldanor.push.delivery.UpdateOutput;
import org.junit.BeforeClass;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class ItemDeliveryTest {

    @BeforeClass
    public static void registry() throws Exception {
        com.soldanor.init.Bootstrap.registerSingletons(Logger2.getLogger("test"));
    }

    /** Numbers what it gets like a session's stream does, and writes it down. */
    static class Session extends UpdateOutput implements SubscriptionKey {
        /**
         * Each Session has its own forwarder, so the numbers in its out list start again at 1.
         */
        final SequencedForwarder forwarder = new SequencedForwarder();
        final List<String> out = new ArrayList<>();

        public void send(RecordBase r) {
            forwarder.sendRaw(this, r, false, -1, r.isSnapshot(), false);
        }

        public boolean isStreaming() {
            return true;
        }

        public String getName() {
            return "s";
        }

        public void sendUpdate(Object u, Mode m, long seq, boolean rt, int vp, boolean snap, boolean direct) {
            RecordBase r = (RecordBase) u;
            // A DefaultItemSubscription record is written as EOS; any other record is written as
            // k=v from its two fields.
            String v = r instanceof DefaultItemSubscription ? "EOS" : r.field("k").asString() + "=" + r.field("v").asString();
            out.add(seq + (snap ? " S " : " ") + v);
        }

        public void sendStatus(long seq, Status s) {
        }
    }

    private static Map<String, Object> row(String k, String v) {
        Map<String, Object> m = new HashMap<>();
        m.put("k", k);
        m.put("v", v);
        return m;
    }

    @Test
    public void snapshotThenUpdatesInOrderAndCommandRows() {
        // Key field k, value field v, and DEL as the command value that the tests expect to remove
        // a row.
        ItemTarget target = new ItemTarget("item", null, new SubscriptionTable(), "k", "v", "DEL");
        Describer adapterListener = new Describer("ADAPTER", null) {
            protected ItemTarget findTarget(String id) {
                return target;
            }
        };
        Object handle = target.getKey();
        // Rows a and b arrive as snapshot, then a is updated to 2 and b deleted, all before anyone
        // subscribes.
        adapterListener.smartUpdate(handle, row("a", "1"), true);
        adapterListener.smartUpdate(handle, row("b", "1"), true);
        adapterListener.smartEndOfSnapshot(handle);
        adapterListener.smartUpdate(handle, row("a", "2"), false);
        adapterListener.smartUpdate(handle, row("b", "DEL"), false);

        Session late = new Session();
        target.subscribe(late);
        adapterListener.smartUpdate(handle, row("c", "3"), false);
        // The late subscriber gets only the current row a=2 as snapshot, then EOS, then c=3 live;
        // b is gone.
        assertEquals(List.of("1 S a=2", "2 S EOS", "3 c=3"), late.out);

        Session early = new Session();
        ItemTarget t2 = new ItemTarget("item2", null, new SubscriptionTable(), "k", "v", "DEL");
        t2.subscribe(early);
        // No smartEndOfSnapshot is sent for t2, yet EOS is expected before a=2, so the first
        // non-snapshot update is expected to end the snapshot.
        adapterListener.smartUpdate(t2.getKey(), row("a", "1"), true);
        adapterListener.smartUpdate(t2.getKey(), row("a", "2"), false);
        assertEquals(List.of("1 S a=1", "2 S EOS", "3 a=2"), early.out);
    }

    @Test
    public void deleteCommandSentAsBytesRemovesTheRow() {
        ItemTarget target = new ItemTarget("bytes", null, new SubscriptionTable(), "k", "v", "DEL");
        Describer adapterListener = new Describer("ADAPTER", null) {
            protected ItemTarget findTarget(String id) {
                return target;
            }
        };
        Map<String, Object> deletion = new HashMap<>();
        // The delete arrives as UTF-8 byte arrays rather than strings and must still match key b
        // and the DEL value.
        deletion.put("k", "b".getBytes(StandardCharsets.UTF_8));
        deletion.put("v", "DEL".getBytes(StandardCharsets.UTF_8));
        adapterListener.smartUpdate(target.getKey(), row("a", "1"), true);
        adapterListener.smartUpdate(target.getKey(), row("b", "1"), true);
        adapterListener.smartEndOfSnapshot(target.getKey());
        adapterListener.smartUpdate(target.getKey(), deletion, false);

        Session late = new Session();
        target.subscribe(late);
        // Only a=1 is left for the late subscriber after b was deleted.
        assertEquals(List.of("1 S a=1", "2 S EOS"), late.out);
    }
}
