/*
 * Checks ObjectMessagePayloadHookAdapter's class resolution and payload check, first with no hook
 * and then with a hook and client set on the shared JmsExtenderMetadataAdapter. The metadata's
 * public clients map and hook field are filled partway through, so the same adapter is seen in
 * both states. The test ends by checking that the adapter-set MBean built from the same metadata
 * reports the monitor singleton's upstream count.
 */
package com.soldanor.jms_extender;

import static org.junit.Assert.*;

import com.soldanor.jms_extender.descriptors.DestinationType;
import com.soldanor.jms_extender.hooks.HookException;
import com.soldanor.jms_extender.hooks.JmsExtenderHook;
import com.soldanor.jms_extender.jmx.JmsExtenderMBean;
import com.soldanor.jms_extender.jmx.JmsExtenderMonitor;
import org.junit.Test;

public class ObjectMessagePayloadHookAdapterTest {
    @Test
    public void theHookChoosesClassAndPayloadAndTheClientItsLoader() throws Exception {
        JmsExtenderMetadataAdapter metadata = new JmsExtenderMetadataAdapter();
        ObjectMessagePayloadHookAdapter adapter = new ObjectMessagePayloadHookAdapter(metadata, "dest");
        // With no client and no hook registered yet, the name is loaded as given and yields
        // StringBuilder.
        assertEquals(StringBuilder.class, adapter.initializeClass("java.lang.StringBuilder", "c", "s", "l", DestinationType.QUEUE));
        // Registers client "c" with this test's class loader, which the second initializeClass
        // uses to load the class the hook names.
        metadata.clients.put("c", new JmsExtenderClient(getClass().getClassLoader()));
        metadata.hook = new JmsExtenderHook() {
            public String onObjectMessagePayloadClassRequest(String d, String c, String s, String l, boolean topic, String name) {
                // For a topic the name asked for is ignored and the hook's own anonymous class
                // name is returned; the assertion below checks that class.
                return topic ? getClass().getName() : name;
            }

            public Object onObjectMessagePayloadRequest(String d, String c, String s, String l, boolean topic, Object p)
                    throws HookException {
                if (p == null) {
                    throw new HookException(d);
                }
                return d + p;
            }
        };
        assertSame(metadata.hook.getClass(), adapter.initializeClass("x", "c", "s", "l", DestinationType.TOPIC));
        // The hook receives "dest", the destination given to the adapter's constructor, and
        // payload 1, giving "dest1".
        assertEquals("dest1", adapter.checkPayload(1, "c", "s", "l", DestinationType.QUEUE));
        try {
            // A null payload makes the hook throw a HookException carrying the destination, and
            // checkPayload lets it out with that message.
            adapter.checkPayload(null, "c", "s", "l", DestinationType.QUEUE);
            fail();
        } catch (HookException e) {
            assertEquals("dest", e.getMessage());
        }
        JmsExtenderMBean mbean = (JmsExtenderMBean) new JmsExtenderMBeanFactory(metadata).createAdapterSetMBean("set");
        assertEquals(JmsExtenderMonitor.getInstance().getCumulUpstreamMessages(), mbean.getCumulUpstreamMessages());
    }
}
