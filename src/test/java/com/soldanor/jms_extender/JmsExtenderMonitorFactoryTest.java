/*
 * Checks that once KextRegistry.kext holds a JmsExtenderBrandExtension, an InternalDataProvider
 * named MONITOR publishes the JMS extender's consumer count when a monitor is reported through
 * MBeanLocator. Updates are collected into a list, and the @After hook puts kext back to null so
 * the static install does not reach other tests.
 */
package com.soldanor.jms_extender;

import static org.junit.Assert.*;

import com.soldanor.dataprovider.InternalDataProvider;
import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.jms_extender.jmx.JmsExtenderMonitor;
import com.soldanor.metrics.MBeanLocator;
import com.soldanor.registry.KextRegistry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;

public class JmsExtenderMonitorFactoryTest {
    private final List<Map<?, ?>> updates = new ArrayList<>();

    @After
    public void uninstall() {
        KextRegistry.kext = null;
    }

    @Test
    public void statisticsItemCarriesTheExtenderFiguresOnceTheExtensionIsInstalled() throws Exception {
        KextRegistry.kext = new JmsExtenderBrandExtension();
        InternalDataProvider provider = new InternalDataProvider("MONITOR");
        provider.setListener(new ItemEventListener() {
            public void smartUpdate(Object itemHandle, Map event, boolean isSnapshot) {
                updates.add(event);
            }

            public void failure(Throwable e) {
            }
        });
        provider.subscribe("", "stats", true); // the statistics item, whose hidden name is absent here
        // The report comes between subscribe and unsubscribe, so exactly one update is expected
        // from it.
        MBeanLocator.report(JmsExtenderMonitor.getInstance());
        provider.unsubscribe("");

        assertEquals(1, updates.size());
        // The field holds the string form of the monitor's consumer count.
        assertEquals(String.valueOf(JmsExtenderMonitor.getInstance().getConsumers()), updates.get(0).get("Consumers"));
    }
}
