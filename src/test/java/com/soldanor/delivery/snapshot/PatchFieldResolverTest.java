/*
 * Checks when PatchFieldResolver replaces a field's new value with a diff-match-patch patch
 * against the old one. Patching needs four things: the adapter declared that algorithm for the
 * field, the item is not in RAW mode, the client has diffs enabled, and the value is long enough.
 * The test turns each condition off in turn and expects the new value object itself back. Each
 * patch is checked by applying it to the old text.
 */
package com.soldanor.delivery.snapshot;

import com.soldanor.d.s.ItemEventCallback;
import com.soldanor.data.diff.DiffContext;
import com.soldanor.data.store.FieldValue;
import com.soldanor.h.subscription.Item;
import com.soldanor.init.Logger2;
import com.soldanor.interfaces.data.DiffAlgorithm;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.snapshot.Describer;
import com.soldanor.snapshot.ItemTarget;
import com.soldanor.snapshot.SubscriptionTable;
import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class PatchFieldResolverTest {

    /** An item of a table in the given mode. */
    private static Item item(Mode mode) {
        // Anonymous subclass, so getMode returns the chosen mode.
        return new Item("item", null, true, null) {
            public Mode getMode() {
                return mode;
            }
        };
    }

    @Test
    public void declaredFieldIsSentAsPatchOfItsPreviousValue() throws Exception {
        com.soldanor.init.Bootstrap.registerSingletons(Logger2.getLogger("diff"));
        SubscriptionTable table = new SubscriptionTable();
        ItemTarget target = new ItemTarget("item", null, table, "k", "c", "DEL");
        // findTarget always returns target, so the declaration below lands on this table's target
        // whatever id is passed.
        Describer listener = new Describer("ADAPTER", null) {
            protected ItemTarget findTarget(String id) {
                return target;
            }
        };
        // Only field f gets DIFF_MATCH_PATCH; g gets nothing.
        listener.smartDeclareFieldDiffOrder(target.getKey(), Map.of("f", new DiffAlgorithm[] {DiffAlgorithm.DIFF_MATCH_PATCH}));
        String[] fields = {"f", "g"};
        table.getOrCreate("g");  // as a record of the item does when it carries g
        ItemEventCallback client = new ItemEventCallback();
        PatchFieldResolver resolver = PatchFieldResolver.create(fields, false, client, item(Mode.MERGE), new DiffContext(null));

        String from = "the quick brown fox jumps over the lazy dog";
        String to = "the quick red fox jumps over the lazy cat";
        FieldValue oldValue = new FieldValue(from, null), newValue = new FieldValue(to, null);
        // The last argument of resolve is the field's index in fields: 0 is f, 1 is g.
        DiffSource sent = resolver.resolve(oldValue, newValue, table, 0);
        // The patch must be shorter than the 41-character new text.
        assertTrue(PatchResults.isPatch(sent) && sent.getValue().length() < to.length());
        assertEquals(to, DiffMatchPatchAlgorithm.getInstance().applyDelta(sent.getValue(), from));
        // Patching also works when the new value drops the tail of the old one.
        DiffSource cut = resolver.resolve(oldValue, new FieldValue("the quick brown fox", null), table, 0);
        assertEquals("the quick brown fox", DiffMatchPatchAlgorithm.getInstance().applyDelta(cut.getValue(), from));

        assertSame(newValue, resolver.resolve(oldValue, newValue, table, 1));  // g declares no algorithm
        FieldValue shortValue = new FieldValue("abcd", null);
        assertSame(shortValue, resolver.resolve(new FieldValue("abc", null), shortValue, table, 0));  // too short
        // Same fields and client, but the item is in RAW mode.
        PatchFieldResolver raw = PatchFieldResolver.create(fields, false, client, item(Mode.RAW), new DiffContext(null));
        assertSame(newValue, raw.resolve(oldValue, newValue, table, 0));
        // The resolver created earlier consults the client at resolve time, so turning diffs off
        // now stops patching.
        client.setDiffEnabled(false);
        assertSame(newValue, resolver.resolve(oldValue, newValue, table, 0));
    }
}
