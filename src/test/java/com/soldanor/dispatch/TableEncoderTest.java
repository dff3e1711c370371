/*
 * Checks the lines TableEncoder writes for updates: the table and item numbers, then the field
 * values separated by bars, with an unchanged field left empty. It also checks that an update
 * which would pass the encoder's limit is refused.
 */
package com.soldanor.dispatch;

import static org.junit.Assert.*;

import com.soldanor.util.MimeType;
import com.soldanor.engine.Values;
import com.soldanor.map.ClientContext;
import com.soldanor.h.subscription.Item;
import com.soldanor.h.subscription.SubscriptionContext;
import com.soldanor.h.subscription.TableSubscription;
import com.soldanor.util.buffer.ValueItem;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;

public class TableEncoderTest {

    @Test
    public void unchangedFieldIsWrittenEmptyAndFullMessageRefused() throws Exception {
        TableSubscription table = new TableSubscription(7, "", MimeType.parse("MERGE"), MimeType.parse("a"),
                MimeType.parse("f g h"), null, ClientContext.of("FEED"));
        SubscriptionContext sub = new SubscriptionContext(new Item("a", ClientContext.of("FEED"), false, table), 2, null);
        TableEncoder enc = new TableEncoder();
        enc.start(1, 40);
        assertTrue(enc.writeUpdate(sub, new ArrayList<ValueItem>(Arrays.asList(new ValueItem("x"), Values.UNCHANGED, new ValueItem("z"))), false));
        // Table 7, item 2; the unchanged middle field leaves two bars side by side.
        assertEquals("7,2|x||z\r\n", enc.getBuffer().toString());
        assertTrue(enc.writeUpdate(sub, new ArrayList<ValueItem>(Arrays.asList(new ValueItem("yy"), Values.UNCHANGED, Values.UNCHANGED)), false));
        assertEquals("7,2|x||z\r\n7,2|yy||\r\n", enc.getBuffer().toString());
        // The two earlier lines are 10 characters each, 20 in all. This one would add 22, passing
        // the 40 given to start, so it is refused and not counted.
        assertFalse(enc.writeUpdate(sub, new ArrayList<ValueItem>(Arrays.asList(new ValueItem("0123456789abcdef"))), false));
        assertEquals(2, enc.getCount());
    }
}
