/*
 * Checks how a control request turns a subscription and a payload into one pending item handed to
 * the session's sink: the item name, then the subscription id, then the payload with its comma
 * escaped as %2C, but only when the session's flag is true.
 */
package com.soldanor.encoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldanor.init.Logger2;
import com.soldanor.subscriptions.Subscription;
import com.soldanor.transport.PendingItem;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class ControlRequestTest {

    /**
     * Collects every item the session hands on; JUnit builds a new instance for each test, so each
     * test starts with an empty list and reads only its first entry.
     */
    private final List<PendingItem> sent = new ArrayList<>();
    private final Subscription sub = new Subscription(12, "item1", Logger2.getLogger("ctl"));

    // the command token is a protocol token the first commit does not hold: empty
    @Test
    public void encodesControlCommandWithEscapedPayload() {
        new ControlRequest(new Session(sent::add, true), null, sub).execute("a,b");
        assertTrue(sent.get(0).isPending());
        assertEquals(",item1,12,a%2Cb", sent.get(0).getSubscription().toString());
    }

    @Test
    public void sessionWithoutPayloadDropsIt() {
        new ControlRequest(new Session(sent::add, false), null, sub).execute("a,b");
        assertEquals(",item1,12", sent.get(0).getSubscription().toString());
    }
}
