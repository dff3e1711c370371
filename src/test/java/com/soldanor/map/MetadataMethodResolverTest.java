/*
 * Checks that MetadataMethodResolver recognises only the provider methods that a subclass
 * overrides with a matching signature, and builds a wrapper that dispatches those to the subclass
 * while giving other values for the rest.
 */
package com.soldanor.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldanor.adapters.metadata.LiteralBasedProvider;
import com.soldanor.init.Logger2;
import org.junit.Test;

public class MetadataMethodResolverTest {

    public static class Limited extends LiteralBasedProvider {
        public int getMaxUpdates(String user, String item, String dataAdapter) {
            return item.length();
        }

        // wrong return type: not dispatched
        public String getMaxFrequency(String user, String item, String dataAdapter) {
            return "fast";
        }
    }

    @Test
    public void dispatchesByMarker() throws Exception {
        MetadataMethodResolver r = new MetadataMethodResolver(new Limited(), "Limited", Logger2.getLogger("t"));
        assertTrue(r.isMethodAvailable(DispatchPolicy.MAX_UPDATES));
        assertFalse(r.isMethodAvailable(DispatchPolicy.MAX_FREQUENCY));
        assertFalse(r.isMethodAvailable(DispatchPolicy.CAN_SUBSCRIBE));
        MetadataProviderWrapper w = (MetadataProviderWrapper) r.createWrapper();
        // The wrapper calls Limited.getMaxUpdates, so "item1" gives its length, 5.
        assertEquals(5, w.getMaxUpdates("u", "item1", "DEFAULT"));
        // Because getMaxFrequency is not dispatched, the wrapper answers 0.0 instead of using
        // Limited's String method.
        assertEquals(0.0, w.getMaxFrequency("u", "item1", "DEFAULT"), 0.0);
        assertTrue(w.canSubscribe("u", "item1", "DEFAULT", null));
        // The group "a b" yields two items.
        assertEquals(2, w.getItems("u", "s", "a b").length);
    }
}
