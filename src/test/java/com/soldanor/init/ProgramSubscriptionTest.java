/*
 * Runs the full program and subscribes tables through its MAIN adapter set, with every update put
 * into a shared queue by an item callback. One test reads the internal adapter's socket
 * information for listener t, checks it against the listener's MBean and checks that the bean is
 * gone once the program stops. The other starts an in-VM Artemis broker, loads a JMS extender
 * adapter on one of its topics from a written adapters file, and checks that text messages arrive
 * in order as field values and that the sampler reports the extender's monitor to a registered
 * statistics reporter.
 */
package com.soldanor.init;

import static org.junit.Assert.*;

import com.soldanor.util.MimeType;
import com.soldanor.d.s.ItemEventCallback;
import com.soldanor.h.subscription.Item;
import com.soldanor.h.subscription.Notification;
import com.soldanor.h.subscription.TableSubscription;
import com.soldanor.jmx.ServerSocketMBean;
import com.soldanor.jms_extender.JmsExtenderDataAdapter;
import com.soldanor.map.*;
import com.soldanor.jms_extender.jmx.JmsExtenderMonitor;
import com.soldanor.metrics.ItemStatistics;
import com.soldanor.metrics.MBeanLocator;
import com.soldanor.metrics.StatsReporter;
import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.jms.Connection;
import javax.jms.MessageProducer;
import javax.jms.Session;
import org.apache.activemq.artemis.api.core.RoutingType;
import org.apache.activemq.artemis.api.core.client.ActiveMQClient;
import org.apache.activemq.artemis.core.config.CoreAddressConfiguration;
import org.apache.activemq.artemis.core.config.impl.ConfigurationImpl;
import org.apache.activemq.artemis.core.remoting.impl.invm.InVMConnector;
import org.apache.activemq.artemis.core.server.embedded.EmbeddedActiveMQ;
import org.apache.activemq.artemis.jms.client.ActiveMQConnectionFactory;
import org.junit.AfterClass;
import org.junit.Test;

/** A session's subscriptions played against the running program: its tables reach the loaded data adapters. */
public class ProgramSubscriptionTest {
    /**
     * Filled by the helper's callback and read by the tests; each test instance gets its own
     * queue.
     */
    private final BlockingQueue<ItemUpdate> got = new LinkedBlockingQueue<>();

    /** Subscribes a table of the given item and field on a data adapter of the program's MAIN set. */
    private void subscribe(Bootstrap b, String adapter, String item, String field) throws Exception {
        // The session's settings take the metadata provider of the running program's MAIN set, so
        // that provider resolves the item and field names.
        Notification session = new Notification("u", new ClientSettings(b.getAdapters().getAdapterSet("MAIN").getMetadataProvider(), "S1"), true);
        // RAW mode with subscription id 1; the item and field strings are parsed as the table's
        // group and schema.
        TableSubscription t = new TableSubscription(1, "", MimeType.parse("RAW"), MimeType.parse(item), MimeType.parse(field), null, ClientContext.of(adapter));
        t.subscribe(session, "", false, Logger2.getLogger("t"));
        t.setCallback(new ItemEventCallback(new TableEventHandler() {
            public void onAccessError(com.soldanor.interfaces.metadata.AccessException e) {}
            public void onCreditsError(com.soldanor.interfaces.metadata.CreditsException e) {}
            public void onEnd() {}
            public void onItemUpdate(ItemUpdate u) { got.add(u); }
        }));
        t.setActive(true);
        // Each item is bound through the registry's binding for the named adapter, which has the
        // data adapter start sending for it.
        for (Item i : t.getItems()) ProviderRegistry.getInstance().getBinding(ClientContext.of(adapter)).subscribe(i);
    }

    @Test
    public void internalAdapterGivesTheListenersSocketInfo() throws Exception {
        Bootstrap b = BootstrapTest.startProgram("");
        try {
            // the item is the socket-info prefix (hidden, "") and the listener's name
            subscribe(b, "INTERNAL", "t", "f");
            // The first update for t is a snapshot.
            ItemUpdate u = got.poll(2, TimeUnit.SECONDS);
            assertEquals("t", u.getItemName());
            assertTrue(u.isSnapshot());
            // the field names are hidden: the figures are read from the bean the adapter reads them from
            ServerSocketMBean socket = MBeanLocator.getServerSocketMBean("t");
            assertEquals(BootstrapTest.port(b), socket.getLocalPort().intValue());
            assertEquals("127.0.0.1", socket.getLocalInterface());
            assertFalse(socket.getIsSSL());
        } finally {
            b.stop();
        }
        assertNull("the listener's bean goes with it", MBeanLocator.getServerSocketMBean("t"));
    }

    @Test
    public void jmsTopicMessagesReachTheTable() throws Exception {
        ConfigurationImpl cfg = new ConfigurationImpl();
        cfg.setPersistenceEnabled(false);
        cfg.setSecurityEnabled(false);
        cfg.setJMXManagementEnabled(false);
        cfg.addAcceptorConfiguration("in-vm", "vm://0");
        cfg.addAddressConfiguration(new CoreAddressConfiguration().setName("ticks").addRoutingType(RoutingType.MULTICAST));
        EmbeddedActiveMQ broker = new EmbeddedActiveMQ().setConfiguration(cfg).start();
        File adapters = File.createTempFile("adapters", ".xml");
        adapters.deleteOnExit();
        try (FileWriter w = new FileWriter(adapters)) {
            w.write("<adapters><MAIN><metadata>com.soldanor.adapters.metadata.LiteralBasedProvider</metadata>"
                    + "<JMS java.naming.factory.initial=\"org.apache.activemq.artemis.jndi.ActiveMQInitialContextFactory\""
                    + " connectionFactory.ConnectionFactory=\"vm://0\" topic.X=\"ticks\" jms.connection_factory=\"ConnectionFactory\">"
                    + JmsExtenderDataAdapter.class.getName() + "</JMS></MAIN></adapters>");
        }
        // A sampling period of 100 ms leaves many samples within the five-second waits below.
        Bootstrap b = BootstrapTest.startProgram("adapters=" + adapters.getPath() + "\njmx.samplingMillis=100\n");
        BlockingQueue<ItemStatistics> samples = new LinkedBlockingQueue<>();
        // Collects every statistics object the sampler hands over; the first is cast to the
        // extender's monitor further down.
        MBeanLocator.register(new StatsReporter() {
            public void report(ItemStatistics stats) { samples.add(stats); }
            public boolean isClosed() { return false; }
            public String getName() { return "test"; }
        });
        try (Connection c = new ActiveMQConnectionFactory("vm://0").createConnection()) {
            subscribe(b, "JMS", "topic:X", "body");
            Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageProducer p = s.createProducer(s.createTopic("ticks"));
            // the extender subscribes the topic in the background: probes are sent until one comes through
            for (int i = 0; i < 50 && got.poll(200, TimeUnit.MILLISECONDS) == null; i++) p.send(s.createTextMessage("probe"));
            p.send(s.createTextMessage("10.5"));
            p.send(s.createTextMessage("10.7"));
            Object first;
            // Skips probe updates still in the queue, so first holds the first value that isn't a
            // probe.
            while ("probe".equals(first = got.poll(5, TimeUnit.SECONDS).getValue("body"))) {}
            assertEquals("10.5", first);
            assertEquals("10.7", got.poll(5, TimeUnit.SECONDS).getValue("body"));
            // the program's sampler hands the extender's monitor to the statistics reporters
            JmsExtenderMonitor m = (JmsExtenderMonitor) samples.poll(5, TimeUnit.SECONDS);
            // Waits up to three seconds for at least three downstream messages: the probe that got
            // through plus the two values.
            for (int i = 0; i < 30 && m.getCumulDownstreamMessages() < 3; i++) Thread.sleep(100);
            assertTrue(m.getCumulDownstreamMessages() >= 3);
        } finally {
            b.stop();
            broker.stop();
        }
    }

    @AfterClass
    public static void stopClientThreads() {
        // Clears the Artemis client's global thread pools after the class so their threads don't
        // outlive these tests.
        InVMConnector.resetThreadPool();
        ActiveMQClient.clearThreadPools();
    }
}
