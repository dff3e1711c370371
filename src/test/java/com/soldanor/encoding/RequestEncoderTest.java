/*
 * Drives a request encoder through one indexed update and two end requests for the same table, and
 * checks the text it buffers, the true or false each write returns and the count it keeps.
 */
package com.soldanor.encoding;

import static org.junit.Assert.*;

import com.soldanor.util.MimeType;
import com.soldanor.engine.Values;
import com.soldanor.map.ClientContext;
import com.soldanor.h.subscription.Item;
import com.soldanor.h.subscription.SubscriptionContext;
import com.soldanor.h.subscription.TableSubscription;
import com.soldanor.util.buffer.NamedDescriptor;
import com.soldanor.util.buffer.ValueItem;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;

public class RequestEncoderTest {

    @Test
    public void startRequestCarriesAdapterGroupIdAndFieldsWithPlaceholderRuns() throws Exception {
        TableSubscription table = new TableSubscription(7, "grp", MimeType.parse("MERGE"), MimeType.parse("FEED"),
                MimeType.parse("f"), null, ClientContext.of("FEED"));
        SubscriptionContext sub = new SubscriptionContext(new Item("a", ClientContext.of("FEED"), false, table), 0, null);
        RequestEncoder enc = new RequestEncoder();
        enc.start(1, 50);
        ValueItem u = Values.UNCHANGED;
        // Runs of unchanged values are shortened: the single unchanged value between x and y
        // leaves an empty slot, so x||y, while the five in a row become ^5, and the descriptor
        // appears as ^nv; the last argument, 5, shows up at the end of the first request line.
        assertTrue(enc.writeIndexedUpdate(sub, new ArrayList<ValueItem>(Arrays.asList(new ValueItem("x"), u, new ValueItem("y"),
                u, u, u, u, u, new NamedDescriptor("n", "v".getBytes()))), false, 5));
        // the command words are hidden strings of the first commit: they are written empty
        assertEquals(",FEED,grp,5\r\n,FEED,grp,x||y|^5|^nv\r\n", enc.getBuffer().toString());
        // The first end for the subscription is written, but a second one returns false and adds
        // nothing, so the count is still 2.
        assertTrue(enc.writeEnd(sub));
        // Offset 36 skips the 13 characters of the first line and the 23 of the second, leaving
        // only the end request.
        assertEquals(",FEED,grp\r\n", enc.getBuffer().toString().substring(36));
        assertFalse(enc.writeEnd(sub));
        assertEquals(2, enc.getCount());
    }
}
