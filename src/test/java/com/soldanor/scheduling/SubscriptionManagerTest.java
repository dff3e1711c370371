package com.soldanor.scheduling;

import static org.junit.Assert.*;

import com.soldanor.data.ItemMessage;
import com.soldanor.data.ItemUpdate;
import com.soldanor.h.subscription.Notification;
import com.soldanor.init.Logger2;
import com.soldanor.map.ProviderRegistry;
import com.soldanor.protocol.errors.KeyFieldException;
import com.soldanor.scheduler.ConnectionHost;
import com.soldanor.scheduler.ScopeNode;
import com.soldanor.scheduler.Transport;
import com.soldanor.session.client.RequestContext;
import com.soldanor.session.client.RequestHandler;
import com.soldanor.subscriptions.ErrorCodes;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Test;

public class SubscriptionManagerTest {
    private final ConnectionHost host = ConnectionHost.create(
            ScopeNode.newTransientScope("seq", Transport.OTHER, null), 1, 1, 1000L, Logger2.getLogger("seq"));
    /**
     * Copy-on-write because the handler appends while the test thread reads the list in its
     * polling loop.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    @After
    public void stop() {
        host.stop();
    }

    /**
     * The context answers getSessionId with S1; notifyLost and submitSequenced are logged to
     * calls, and any other method throws UnsupportedOperationException.
     */
    private RequestHandler sink() {
        RequestContext context = (RequestContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {RequestContext.class}, (p, m, a) -> m.getName().equals("getSessionId") ? "S1" : null);
        return (RequestHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {RequestHandler.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "getContext": return context;
                        // The second and third arguments are logged as the lost number and its
                        // reason, giving for example "lost 3 UPDATE_LOST".
                        case "notifyLost": calls.add("lost " + a[1] + " " + a[2]); return null;
                        case "submitSequenced":
                            calls.add("sent " + ((ItemUpdate) a[0]).getSequence());
                            // Every submission is answered with a StreamException for S1 carrying
                            // the result ok.
                            StreamException r = new StreamException("S1");
                            r.setResult("ok");
                            return r;
                        default: throw new UnsupportedOperationException(m.getName());
                    }
                });
    }

    private static ItemUpdate msg(int seq) {
        return new ItemUpdate(new ItemMessage("m" + seq), "seq", false, seq, false, null);
    }

    /**
     * Returns null when the update is accepted, otherwise the code of the KeyFieldException that
     * refused it.
     */
    private static ErrorCodes refusal(SubscriptionManager mgr, int seq, RequestHandler sink) {
        try {
            mgr.handleUpdate(msg(seq), 100L, true, sink);
            return null;
        } catch (KeyFieldException e) {
            return e.getCode();
        }
    }

    @Test
    public void servesInOrderReportsGapsAndRefusesStaleOrDuplicate() throws Exception {
        ProviderRegistry.getInstance().setQueue(host);
        SubscriptionManager mgr = new SubscriptionManager(new Notification("u", null, false));
        RequestHandler sink = sink();
        mgr.handleUpdate(msg(1), 100L, true, sink);
        mgr.handleUpdate(msg(2), 100L, true, sink);
        // Number 3 is skipped; the expected log puts "lost 3 UPDATE_LOST" between sent 2 and sent
        // 4.
        mgr.handleUpdate(msg(4), 100L, true, sink);
        // Sending 4 a second time is refused as a duplicate even before its delivery has been
        // awaited.
        assertEquals(ErrorCodes.DUPLICATE_SEQUENCE, refusal(mgr, 4, sink));
        // Waits up to three seconds, in 20 ms steps, for the four expected entries.
        long end = System.currentTimeMillis() + 3000;
        while (calls.size() < 4 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(List.of("sent 1", "sent 2", "lost 3 UPDATE_LOST", "sent 4"), calls);
        // With 4 delivered, 2 counts as stale and 4 as a duplicate, while 5, the next number, is
        // accepted.
        assertEquals(ErrorCodes.STALE_SEQUENCE, refusal(mgr, 2, sink));
        assertEquals(ErrorCodes.DUPLICATE_SEQUENCE, refusal(mgr, 4, sink));
        assertNull(refusal(mgr, 5, sink));
    }
}
