/*
 * Drives the listeners that write into a Resource and reads the results back through Resource's
 * static gauge and counter accessors. ResourceStateListener takes a reset, a code, a range and a
 * triple; ResourceEventListener counts an added subscription; SubscriptionStateListener counts a
 * secure connection; AdapterStopListener releases a DataAdapter's stop signal. The expected
 * figures follow from each call sequence since the last reset.
 */
package com.soldanor.jmx;

import static org.junit.Assert.*;

import com.soldanor.session.client.ConnectionInfo;
import java.lang.reflect.Proxy;
import org.junit.Test;

public class ResourceListenersTest {
    @Test
    public void listenersKeepTheResourcesLevelsAndCounts() {
        Resource r = new Resource();
        ResourceStateListener state = new ResourceStateListener(r);
        state.reset();
        state.handleCode(3);
        state.setRange(3, 5);
        state.setTriple(3, 4, 1);
        assertEquals(4, Resource.commandGauge(r).getCurrent());
        assertEquals(3, Resource.overallGauge(r).getCurrent());
        assertEquals(4, Resource.overallGauge(r).getRange());
        assertEquals(0, Resource.overallGauge(r).getUpdating());
        assertEquals(3, Resource.excessCounter(r).get());
        // A second round after a reset, with code 2 and a negative last value in the triple, is
        // expected to count one rejection and one client update.
        state.reset();
        state.handleCode(2);
        state.setTriple(2, 0, -3);
        assertEquals(1, Resource.rejectedCounter(r).get());
        assertEquals(1, Resource.clientGauge(r).getUpdates());

        new ResourceEventListener(r).onAdded(null);
        assertEquals(1, Resource.subscriptionGauge(r).getCurrent());

        // The proxy answers true to isSecure and null to everything else, so onConnected can only
        // use isSecure here: any other method with a primitive return type would throw when the
        // null is unboxed.
        ConnectionInfo secure = (ConnectionInfo) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ConnectionInfo.class}, (p, m, a) -> m.getName().equals("isSecure") ? true : null);
        new SubscriptionStateListener(r).onConnected(secure, () -> false);
        assertEquals(1, Resource.connectedGauge(r).getCurrent());
        assertEquals(1, Resource.secureGauge(r).getCurrent());

        DataAdapter adapter = new DataAdapter();
        new AdapterStopListener(adapter).onStopped();
        // A successful tryAcquire shows onStopped released a permit on the adapter's stop signal.
        assertTrue(DataAdapter.getStopSignal(adapter).tryAcquire());
    }
}
