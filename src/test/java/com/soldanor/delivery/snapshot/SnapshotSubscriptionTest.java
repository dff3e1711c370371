/*
 * Checks that SnapshotSubscription delivers a COMMAND item in order: snapshot records first, then
 * an end-of-snapshot marker, then real-time records sorted by sequence even when they arrive out
 * of order. It also checks that a lone record drains with FINE logging on. Each test feeds records
 * through processUpdate, then pulls them one at a time with buildRecord, drainQueue and
 * advanceTime until hasPending is false.
 */
package com.soldanor.delivery.snapshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.soldanor.d.s.ItemGroup;
import com.soldanor.data.report.Reporter;
import com.soldanor.data.store.FieldValue;
import com.soldanor.delivery.PullResult;
import com.soldanor.h.subscription.Item;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.snapshot.DefaultItemSubscription;
import com.soldanor.snapshot.RecordBase;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class SnapshotSubscriptionTest {

    // a COMMAND record; every field reads as its key (the field names are hidden strings)
    static class Rec extends RecordBase {
        final String name;
        Rec(long seq, boolean snap, String name) {
            super(null, seq, snap, Mode.COMMAND);
            this.name = name;
        }
        @Override
        public DiffSource getValue(String field) {
            // Every field reads as the text after the first space, so "ADD k1" gives k1; a name
            // with no space gives the whole name.
            return new FieldValue(name.substring(name.indexOf(' ') + 1), null);
        }
        @Override
        public String toString() {
            return name;
        }
    }

    @Test
    public void queuesSnapshotThenRealTimeInOrder() throws Exception {
        SnapshotSubscription s = new SnapshotSubscription(new Item("item", null, true, null), 1, new ItemGroup(1), false, false);
        Reporter rep = new Reporter("test");
        s.attachClient(null, rep);
        s.initialize(1);
        // Sequences 1 and 2 are snapshot records and 3 is a DefaultItemSubscription that comes out
        // as ENDOFSNAPSHOT. 4, 6 and 5 are real-time records with the last two swapped.
        RecordBase[] in = { new Rec(1, true, "ADD k1"), new Rec(2, true, "ADD k2"),
                new DefaultItemSubscription(null, 3, Mode.COMMAND), new Rec(4, false, "ADD k3"),
                new Rec(6, false, "DELETE k2"), new Rec(5, false, "UPDATE k1") };
        for (RecordBase r : in) {
            s.processUpdate(r, false, null, null, rep);
        }
        List<String> out = new ArrayList<>();
        // Each pass pulls one record and notes its kind and target, then drains and advances time
        // so the next record becomes pending.
        while (s.hasPending()) {
            PullResult res = new PullResult();
            s.buildRecord(res);
            out.add(res.getKind() + " " + res.target);
            s.drainQueue(true);
            s.advanceTime(System.currentTimeMillis(), 0);
        }
        // Real-time records come out as 4, 5, 6, with UPDATE k1 before DELETE k2 though it arrived
        // later; their kind prints as null.
        assertEquals("[SNAPSHOT [ADD k1], SNAPSHOT [ADD k2], ENDOFSNAPSHOT [], null [ADD k3], "
                + "null [UPDATE k1], null [DELETE k2]]", out.toString());
        // No record was dropped.
        assertEquals(0, s.getSkippedCount());
    }

    @Test
    public void drainsTheLastRecordWithDebugLoggingOn() throws Exception {
        java.util.logging.Logger root = java.util.logging.Logger.getLogger("");  // the subscription's log
        java.util.logging.Level was = root.getLevel();
        // FINE makes the debug-logging paths run while the record drains.
        root.setLevel(java.util.logging.Level.FINE);
        try {
            SnapshotSubscription s = new SnapshotSubscription(new Item("item", null, true, null), 1, new ItemGroup(1), false, false);
            Reporter rep = new Reporter("test");
            s.attachClient(null, rep);
            s.initialize(1);
            s.processUpdate(new Rec(1, false, "ADD k1"), false, null, null, rep);
            s.buildRecord(new PullResult());
            s.drainQueue(true);
            s.advanceTime(System.currentTimeMillis(), 0);
            assertFalse(s.hasPending());
        } finally {
            // The root level is global, so it is restored.
            root.setLevel(was);
        }
    }
}
