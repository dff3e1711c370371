package com.soldanor.subscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.soldanor.util.MimeType;
import com.soldanor.data.map.Session;
import com.soldanor.h.subscription.SubscriptionGroup;
import com.soldanor.h.subscription.TableSubscription;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.map.ProviderRegistry;
import com.soldanor.protocol.errors.KeyFieldException;
import org.junit.Test;

public class SubscriptionBuilderTest {

    /**
     * A fixed request for session S1, group id 7, MERGE mode, two items and two fields; only the
     * adapter name varies between the tests.
     */
    private static SubscriptionBuilder build(String adapter) throws Exception {
        return SubscriptionBuilder.create(new Session("S1", "u"), 7, MimeType.of("MERGE"), MimeType.of("item_group"),
                new String[] {"item1", "item2"}, new int[] {0, 0}, new long[] {0, 0}, MimeType.of("schema"),
                new String[] {"last", "time"}, MimeType.of(adapter), null, false, false, null, null, null, false, null);
    }

    @Test
    public void buildsTableFromRequest() throws Exception {
        // ProviderRegistry is a singleton, so this registration stays for the rest of the run; the
        // schema is expected to take this name.
        ProviderRegistry.getInstance().register("QUOTES_B", null);
        SubscriptionBuilder b = build("QUOTES_B");
        assertEquals("QUOTES_B", b.getSchema().name);
        // Only the first group is read; it carries the request's id 7 and one table holding both
        // items, with the schema as its context.
        SubscriptionGroup g = b.iterateItems().next();
        assertEquals(7, g.getGroupId());
        TableSubscription t = g.getSingleItem();
        assertEquals(Mode.MERGE, t.getMode());
        assertEquals(2, t.getItemCount());
        assertSame(b.getSchema(), t.getContext());
    }

    @Test
    public void unknownAdapterIsRefused() throws Exception {
        try {
            // The name was never registered, so create must throw before returning.
            build("NO_SUCH_ADAPTER");
            throw new AssertionError("built");
        } catch (KeyFieldException e) {
            assertSame(ErrorCodes.SCHEMA_ERROR, e.getCode());
        }
    }
}
