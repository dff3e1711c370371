/*
 * Turns each message received by a subscription into a map of string fields: the JMS message id,
 * correlation id, timestamp and type, the destination name, every message property, and the body
 * rendered as text. A subscription with an item handle passes the map to the item event listener
 * as an update. One without an item handle passes only the body to the outcome dispatcher. The
 * acknowledge mode and persistence flag are fixed at construction, and transactions follow from
 * the mode. Consumers starting and stopping move the topic or queue counters of the statistics.
 */
package com.soldanor.jms_extender.session;

import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.jms_extender.connection.ExtenderException;
import com.soldanor.jms_extender.connection.JmsLocator;
import com.soldanor.jms_extender.descriptors.DestinationType;
import com.soldanor.jms_extender.e.ExtenderStatistics;
import com.soldanor.kext.KextMultiplexer;

import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;

/**
 * The session handler of a data adapter: each message received for an item becomes an update of
 * the item, with the message's header fields, its properties and its body as fields; messages
 * of subscriptions without an item go to the clients as outcomes.
 */
public class DefaultSessionHandler extends JmsSessionHandler {

  /**
   * Properties are written after the header fields and the body last. So a property named
   * "timestamp" replaces the header value, while one named "body" is itself replaced by the body.
   */
  public static final String FIELD_MESSAGE_ID = "messageId";
  public static final String FIELD_CORRELATION_ID = "correlationId";
  public static final String FIELD_TIMESTAMP = "timestamp";
  public static final String FIELD_TYPE = "type";
  public static final String FIELD_DESTINATION = "destination";
  public static final String FIELD_BODY = "body";

  private final ExtenderStatistics stats;
  private final int acknowledgeMode;
  private final boolean persistent;

  public DefaultSessionHandler(ContainerProvider provider, String connectionName, String adapterName, String user, String password,
                               long timeout, JmsLocator locator, KextMultiplexer<SessionHandler> multiplexer,
                               ScheduledThreadPoolExecutor executor, ItemEventListener itemEventListener, Timer timer,
                               ExtenderStatistics statsCollector, int acknowledgeMode, boolean persistent) {
    super(provider, connectionName, adapterName, user, password, timeout, locator, multiplexer, executor, itemEventListener, timer, statsCollector);
    this.stats = statsCollector;
    this.acknowledgeMode = acknowledgeMode;
    this.persistent = persistent;
  }

  @Override
  protected int getAcknowledgeMode() {
    return acknowledgeMode;
  }

  @Override
  protected boolean isTransacted() {
    // Transacted exactly when the mode is Session.SESSION_TRANSACTED; any other mode, such as
    // AUTO_ACKNOWLEDGE, gives a non-transacted session.
    return acknowledgeMode == Session.SESSION_TRANSACTED;
  }

  @Override
  protected boolean isPersistent() {
    return persistent;
  }

  /**
   * The session is gone: so are the delivery tasks of its consumers and its producers.
   */
  @Override
  protected void resetState() {
    subscriptionTasks.clear();
    // Producer entries stay in the map with their MessageProducer cleared, so
    // RemoveDestinationTask later finds nothing to close.
    for (Producer p : producers.values()) {
      p.producer = null;
    }
  }

  @Override
  protected void startConsumer(Subscription subscr) {
    // Every type other than TOPIC counts as a queue; stopConsumer uses the same test, so begin and
    // end calls pair up on the same counter.
    if (subscr.destinationType == DestinationType.TOPIC) {
      stats.beginTopic();
    } else {
      stats.beginQueue();
    }
  }

  @Override
  protected void stopConsumer(Subscription subscr) {
    if (subscr.destinationType == DestinationType.TOPIC) {
      stats.endTopic();
    } else {
      stats.endQueue();
    }
  }

  @Override
  protected SubscriptionState getSubscriptionState(Subscription subscr) {
    // A subscription whose consumer was never made counts as inactive even when it is not closed.
    return subscr.consumer != null && !subscr.closed ? SubscriptionState.ACTIVE : SubscriptionState.INACTIVE;
  }

  @Override
  protected void dispatch(Message msg, ActiveSubscription target, Subscription subscr) throws JMSException {
    // Header getters may return null, e.g. an unset correlation id, and HashMap keeps such null
    // values.
    HashMap<String, String> fields = new HashMap<>();
    fields.put(FIELD_MESSAGE_ID, msg.getJMSMessageID());
    fields.put(FIELD_CORRELATION_ID, msg.getJMSCorrelationID());
    fields.put(FIELD_TIMESTAMP, String.valueOf(msg.getJMSTimestamp()));
    fields.put(FIELD_TYPE, msg.getJMSType());
    fields.put(FIELD_DESTINATION, subscr.destinationName);
    Enumeration<?> names = msg.getPropertyNames();
    while (names.hasMoreElements()) {
      String name = (String) names.nextElement();
      fields.put(name, String.valueOf(msg.getObjectProperty(name)));
    }
    fields.put(FIELD_BODY, bodyOf(msg));
    // The return keeps item messages from also going out as outcomes.
    if (subscr.itemHandle != null) {
      listener.smartUpdate(subscr.itemHandle, fields, false);
      return;
    }
    OutcomeDispatcher disp = getOutcomeDispatcher();
    if (disp != null) {
      // Outcomes carry the body only; headers and properties are dropped.
      disp.dispatchOutcome(subscr.destinationName, fields.get(FIELD_BODY));
    }
  }

  /**
   * Text is returned as is and bytes as standard Base64 without line breaks (3 bytes give 4
   * characters). A map becomes HashMap.toString, like {a=1, b=2} in no set order, and an object
   * goes through String.valueOf. Any other message class gives null.
   */
  private static String bodyOf(Message msg) throws JMSException {
    if (msg instanceof TextMessage) {
      return ((TextMessage) msg).getText();
    }
    if (msg instanceof BytesMessage) {
      BytesMessage bytesMsg = (BytesMessage) msg;
      byte[] bytes = new byte[(int) bytesMsg.getBodyLength()];
      bytesMsg.readBytes(bytes);
      return Base64.getEncoder().encodeToString(bytes);
    }
    if (msg instanceof MapMessage) {
      HashMap<String, Object> map = new HashMap<>();
      Enumeration<?> names = ((MapMessage) msg).getMapNames();
      while (names.hasMoreElements()) {
        String name = (String) names.nextElement();
        map.put(name, ((MapMessage) msg).getObject(name));
      }
      return map.toString();
    }
    if (msg instanceof ObjectMessage) {
      return String.valueOf(((ObjectMessage) msg).getObject());
    }
    return null;
  }

  @Override
  protected boolean matchesSubscription(String dest, Subscription subscr) {
    // Names must match exactly; dest must not be null.
    return dest.equals(subscr.destinationName);
  }

  @Override
  public void onReset() {
    clearSendTimes();
  }

  @Override
  public void onReport() {
    getContainerLogger().debug("Latency report of " + connectionName + " done");
  }

  /**
   * Closes the session with its subscriptions and producers, and gives back its connection.
   */
  public void close() {
    try {
      // Closes everything and releases the connection, unlike a disconnect, which closes only the
      // session and keeps the rest. An ExtenderException is dropped, so close never throws it.
      closeAndReset(ClosedEntityType.ALL, ClosedEntityAction.RELEASE);
    } catch (ExtenderException e) {
      // not raised by the connector
    }
  }
}
