/*
 * Checks the two paths of ServerInfoProvider. sendServerInfo sends one snapshot of server details,
 * which is empty until a JMX agent runs. A collector registered with MBeanLocator forwards each
 * reported statistics sample as a non-snapshot update until it is closed. The agent started by the
 * test is stopped afterwards.
 */
package com.soldanor.dataprovider;

import static org.junit.Assert.*;

import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.jmx.JmxAgent;
import com.soldanor.metrics.ItemStatistics;
import com.soldanor.metrics.MBeanLocator;
import com.soldanor.registry.ServerCore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;

public class ServerInfoProviderTest {
    private final List<Object[]> updates = new ArrayList<>();
    private final ItemEventListener listener = new ItemEventListener() {
        public void smartUpdate(Object itemHandle, Map event, boolean isSnapshot) {
            updates.add(new Object[] {itemHandle, event, isSnapshot});
        }

        public void failure(Throwable e) {
        }
    };
    private JmxAgent agent;

    @After
    public void stop() {
        if (agent != null) agent.stop();
    }

    @Test
    public void publishesServerInfoAndReportedStatisticsUntilClosed() throws Exception {
        ServerInfoProvider.sendServerInfo(listener, "info");
        assertTrue(((Map<?, ?>) updates.get(0)[1]).isEmpty()); // no server bean yet

        // Starting the agent with a ServerCore gives the next snapshot fields to carry.
        agent = JmxAgent.start(new ServerCore("1.0", 0), true, 1000);
        ServerInfoProvider.sendServerInfo(listener, "info");
        assertEquals("info", updates.get(1)[0]);
        assertFalse(((Map<?, ?>) updates.get(1)[1]).isEmpty());
        // Server info is sent as a snapshot.
        assertEquals(Boolean.TRUE, updates.get(1)[2]);

        ServerInfoProvider collector = new ServerInfoProvider("stats", listener, "stats");
        MBeanLocator.register(collector);
        ItemStatistics stats = new ItemStatistics();
        stats.onSample();
        MBeanLocator.report(stats);
        // Two info updates plus one statistics update.
        assertEquals(3, updates.size());
        assertEquals(Boolean.FALSE, updates.get(2)[2]);
        collector.close();
        // After close, the collector no longer forwards reports.
        MBeanLocator.report(stats);
        assertEquals(3, updates.size());
    }
}
