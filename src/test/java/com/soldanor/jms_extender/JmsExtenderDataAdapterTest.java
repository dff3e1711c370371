package com.soldanor.jms_extender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.jms_extender.connection.ConnectionStatus;
import com.soldanor.jms_extender.descriptors.DestinationType;
import com.soldanor.jms_extender.descriptors.MessageDescriptor;
import com.soldanor.jms_extender.descriptors.MessageKind;

import java.lang.management.ManagementFactory;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.management.ObjectName;

import org.apache.activemq.artemis.api.core.QueueConfiguration;
import org.apache.activemq.artemis.api.core.RoutingType;
import org.apache.activemq.artemis.core.config.CoreAddressConfiguration;
import org.apache.activemq.artemis.core.config.impl.ConfigurationImpl;
import org.apache.activemq.artemis.core.server.embedded.EmbeddedActiveMQ;
import org.apache.activemq.artemis.core.settings.impl.AddressSettings;
import org.apache.activemq.artemis.jms.client.ActiveMQConnectionFactory;
import org.apache.activemq.artemis.api.core.client.ActiveMQClient;
import org.apache.activemq.artemis.core.remoting.impl.invm.InVMConnector;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

public class JmsExtenderDataAdapterTest {

  private EmbeddedActiveMQ broker;
  private JmsExtenderDataAdapter adapter;
  /**
   * Each entry is a two-element array, either {handle, event map} or {"failure", throwable}; a
   * blocking queue lets the adapter's callback threads fill it while the test thread waits on it.
   */
  private final LinkedBlockingQueue<Object[]> updates = new LinkedBlockingQueue<>();
  private final ItemEventListener listener = new ItemEventListener() {
    // The snapshot flag is dropped; only the handle and the event map are kept.
    public void smartUpdate(Object itemHandle, Map event, boolean isSnapshot) {
      updates.add(new Object[] { itemHandle, event });
    }

    public void failure(Throwable e) {
      // Failures are queued under the string "failure" in place of a handle, so nextUpdate, which
      // compares handles by identity, passes over them while waiting for an item.
      updates.add(new Object[] { "failure", e });
    }
  };

  /**
   * Persistence, security and JMX are off, and auto-creation is off for every address ("#" matches
   * all), so the broker knows only "prices" (multicast, used as a topic) and "orders" (anycast,
   * with a queue of the same name); anything else, such as "nowhere", is an unknown destination.
   * The restart tests call this again to bring up a fresh broker on the same in-VM acceptor.
   */
  private static EmbeddedActiveMQ startBroker() throws Exception {
    ConfigurationImpl cfg = new ConfigurationImpl();
    cfg.setPersistenceEnabled(false);
    cfg.setSecurityEnabled(false);
    cfg.setJMXManagementEnabled(false);
    cfg.addAcceptorConfiguration("in-vm", "vm://0");
    cfg.addAddressSetting("#", new AddressSettings().setAutoCreateQueues(false).setAutoCreateAddresses(false));
    cfg.addAddressConfiguration(new CoreAddressConfiguration().setName("prices").addRoutingType(RoutingType.MULTICAST));
    cfg.addAddressConfiguration(new CoreAddressConfiguration().setName("orders").addRoutingType(RoutingType.ANYCAST)
        .addQueueConfiguration(QueueConfiguration.of("orders").setRoutingType(RoutingType.ANYCAST)));
    return new EmbeddedActiveMQ().setConfiguration(cfg).start();
  }

  @Before
  public void setUp() throws Exception {
    broker = startBroker();
    // A 200 ms reconnect interval keeps the restart test quick; one test replaces this adapter
    // with a slower one.
    adapter = startAdapter("200");
  }

  /**
   * The Properties bind the JNDI names ConnectionFactory, prices and orders to the in-VM broker,
   * and the listener is set right after init, before any subscribe, so no update is missed.
   */
  private JmsExtenderDataAdapter startAdapter(String reconnectMillis) throws Exception {
    Properties p = new Properties();
    p.put("java.naming.factory.initial", "org.apache.activemq.artemis.jndi.ActiveMQInitialContextFactory");
    p.put("connectionFactory.ConnectionFactory", "vm://0");
    p.put("topic.prices", "prices");
    p.put("queue.orders", "orders");
    p.put("adapter.name", "JMS_TEST");
    p.put("jms.connection_factory", "ConnectionFactory");
    p.put("jms.reconnect_interval_millis", reconnectMillis);
    JmsExtenderDataAdapter started = new JmsExtenderDataAdapter();
    started.init(p, null);
    started.setListener(listener);
    return started;
  }

  @After
  public void tearDown() throws Exception {
    adapter.stop();
    broker.stop();
  }

  @AfterClass
  public static void stopClientThreads() {
    InVMConnector.resetThreadPool();
    ActiveMQClient.clearThreadPools();
  }

  /**
   * Polls up to 5 seconds at a time and fails when a poll comes back empty; updates for other
   * handles are discarded and cannot be seen by later calls. The match is by identity, which works
   * for the string literals used as handles because literals are interned.
   */
  private Map<?, ?> nextUpdate(Object handle) throws InterruptedException {
    while (true) {
      Object[] u = updates.poll(5, TimeUnit.SECONDS);
      assertNotNull("no update for " + handle, u);
      if (u[0] == handle) {
        return (Map<?, ?>) u[1];
      }
    }
  }

  /**
   * Wraps the text in a TEXT descriptor, so every send from the tests goes out as a JMS text
   * message.
   */
  private void send(DestinationType type, String dest, String text) {
    adapter.sendMessage(new MessageDescriptor(MessageKind.TEXT, type, dest, text));
  }

  @Test
  public void topicMessagesBecomeItemUpdates() throws Exception {
    Object item = "item-prices";
    adapter.subscribe("topic:prices", item, false);
    Connection c = new ActiveMQConnectionFactory("vm://0").createConnection();
    try {
      Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
      // A message published to the multicast address before the adapter's consumer exists would
      // not reach it, hence the pause before publishing.
      Thread.sleep(500);
      s.createProducer(s.createTopic("prices")).send(s.createTextMessage("10.5"));
      s.createProducer(s.createTopic("prices")).send(s.createTextMessage("10.7"));
      assertEquals("10.5", nextUpdate(item).get("body"));
      assertEquals("10.7", nextUpdate(item).get("body"));
      // the first message was counted as delivered downstream before the second was dispatched
      Object delivered = ManagementFactory.getPlatformMBeanServer().getAttribute(new ObjectName(JmsExtenderDataAdapter.MBEAN_NAME), "CumulDownstreamMessages");
      assertTrue((Long) delivered >= 1);
    } finally {
      c.close();
    }
  }

  @Test
  public void sentMessageArrivesOnQueue() throws Exception {
    Object outcomes = "outcomes";
    // The "outcomes:" item reports each send; its FIELD_RESULT is compared with the JMS message ID
    // seen by the consumer, which ties the outcome to this send.
    adapter.subscribe("outcomes:", outcomes, false);
    // Sending before any consumer exists works because "orders" is an anycast queue that holds the
    // message.
    send(DestinationType.QUEUE, "orders", "buy 10");
    Connection c = new ActiveMQConnectionFactory("vm://0").createConnection();
    try {
      // A JMS connection delivers nothing to its consumers until it is started.
      c.start();
      MessageConsumer consumer = c.createSession(false, Session.AUTO_ACKNOWLEDGE).createConsumer(new org.apache.activemq.artemis.jms.client.ActiveMQQueue("orders"));
      TextMessage m = (TextMessage) consumer.receive(5000);
      assertNotNull(m);
      assertEquals("buy 10", m.getText());
      assertEquals(m.getJMSMessageID(), nextUpdate(outcomes).get(JmsExtenderDataAdapter.FIELD_RESULT));
    } finally {
      c.close();
    }
  }

  @Test
  public void unknownDestinationGivesExtenderError() throws Exception {
    Object exceptions = "exceptions";
    // Errors from both a send to an unknown queue and a subscription to an unknown topic arrive on
    // this one "exceptions:" item, not on the item being subscribed.
    adapter.subscribe("exceptions:", exceptions, false);
    send(DestinationType.QUEUE, "nowhere", "lost");
    Map<?, ?> error = nextUpdate(exceptions);
    assertEquals("nowhere", error.get(JmsExtenderDataAdapter.FIELD_DESTINATION));
    // Artemis reports an unknown queue or topic as a plain JMSException
    assertEquals(JmsExtenderErrorCode.JMS_ERROR.errorCode, error.get(JmsExtenderDataAdapter.FIELD_ERROR_CODE));
    adapter.subscribe("topic:nowhere", "item-nowhere", false);
    assertEquals(JmsExtenderErrorCode.JMS_ERROR.errorCode, nextUpdate(exceptions).get(JmsExtenderDataAdapter.FIELD_ERROR_CODE));
  }

  @Test
  public void brokerRestartIsDisconnectionAndReconnection() throws Exception {
    Object item = "item-prices";
    // Waiting for CONNECTED before stopping makes sure the DISCONNECTED seen next comes from the
    // broker stop.
    adapter.subscribe("topic:prices", item, false);
    awaitStatus(ConnectionStatus.CONNECTED);
    broker.stop();
    awaitStatus(ConnectionStatus.DISCONNECTED);
    // The new broker is stored in the field so tearDown stops the live instance.
    broker = startBroker();
    awaitStatus(ConnectionStatus.CONNECTED);
    // the subscription comes back on the new session: a message sent after it reaches the item
    for (int i = 0; i < 60; i++) {
      send(DestinationType.TOPIC, "prices", "after restart");
      Object[] u = updates.poll(500, TimeUnit.MILLISECONDS);
      if (u != null && u[0] == item) {
        assertEquals("after restart", ((Map<?, ?>) u[1]).get("body"));
        return;
      }
    }
    throw new AssertionError("no update after the broker restarted");
  }

  @Test
  public void requestBeforeTheScheduledReconnectStillResubscribes() throws Exception {
    // With a 3000 ms reconnect interval the scheduled reconnect is still pending when the broker
    // returns after about 500 ms, so the send below is what reconnects.
    adapter.stop();
    adapter = startAdapter("3000");
    Object item = "item-prices";
    adapter.subscribe("topic:prices", item, false);
    // Proves the subscription works before the broker goes away, so a later failure points at
    // resubscription.
    assertTrue("the subscription was never live", delivered(item));
    broker.stop();
    awaitStatus(ConnectionStatus.DISCONNECTED);
    Thread.sleep(500);
    broker = startBroker();
    // a send reconnects the connection before the scheduled reconnect runs
    send(DestinationType.TOPIC, "prices", "early");
    awaitStatus(ConnectionStatus.CONNECTED);
    assertTrue("the subscription did not come back after the broker restarted", delivered(item));
  }

  /**
   * Up to 20 rounds of send plus a 500 ms poll (about 10 seconds). On success the whole queue is
   * cleared so leftover "live" updates do not satisfy a later check; it returns false instead of
   * failing so each caller gives its own message.
   */
  private boolean delivered(Object item) throws InterruptedException {
    for (int i = 0; i < 20; i++) {
      send(DestinationType.TOPIC, "prices", "live");
      Object[] u = updates.poll(500, TimeUnit.MILLISECONDS);
      if (u != null && u[0] == item) {
        updates.clear();
        return true;
      }
    }
    return false;
  }

  /**
   * Polls every 100 ms for up to 100 rounds (about 10 seconds), then asserts, so a timeout reports
   * the expected and the actual status.
   */
  private void awaitStatus(ConnectionStatus status) throws InterruptedException {
    for (int i = 0; i < 100 && adapter.getConnectionStatus() != status; i++) {
      Thread.sleep(100);
    }
    assertEquals(status, adapter.getConnectionStatus());
  }
}
