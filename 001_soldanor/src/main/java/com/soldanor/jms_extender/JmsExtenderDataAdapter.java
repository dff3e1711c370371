/*
 * Runs a data adapter that maps item subscriptions onto JMS destinations through a
 * DefaultSessionHandler, and relays the outcomes and errors of clients' requests as updates of two
 * special items. init must come first: it reads the ConnectorConfig and builds the JMS locator,
 * the statistics, a two-thread scheduled executor, the multiplexer and a daemon timer, then
 * registers the monitor MBean. setListener then creates and starts the handler, which subscribe,
 * unsubscribe and sendMessage call into. Connection state arrives through notifyState and is held
 * for getConnectionStatus. stop closes the handler and the locator, shuts down the threads and
 * unregisters the MBean only if this adapter registered it.
 */
package com.soldanor.jms_extender;

import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.interfaces.data.SmartDataProvider;
import com.soldanor.interfaces.data.SubscriptionException;
import com.soldanor.jms_extender.connection.ConnectionStatus;
import com.soldanor.jms_extender.connection.ConnectorConfig;
import com.soldanor.jms_extender.connection.JmsLocator;
import com.soldanor.jms_extender.connection.StateListener;
import com.soldanor.jms_extender.descriptors.AcknowledgeMode;
import com.soldanor.jms_extender.descriptors.DestinationType;
import com.soldanor.jms_extender.descriptors.ItemDescriptor;
import com.soldanor.jms_extender.descriptors.MessageDescriptor;
import com.soldanor.jms_extender.e.ExtenderStatistics;
import com.soldanor.jms_extender.jmx.JmsExtenderMBean;
import com.soldanor.jms_extender.jmx.JmsExtenderMonitor;
import com.soldanor.jms_extender.session.ContainerProvider;
import com.soldanor.jms_extender.session.DefaultSessionHandler;
import com.soldanor.jms_extender.session.OutcomeDispatcher;
import com.soldanor.jms_extender.session.SessionHandler;
import com.soldanor.kext.KextLogger;
import com.soldanor.kext.KextLoggingServices;
import com.soldanor.kext.KextMultiplexer;
import com.soldanor.registry.KextRegistry;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.Session;
import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.naming.NamingException;

/**
 * The JMS extender as a data adapter: its items are JMS destinations (see
 * {@link JmsExtenderUtils#parseItemName}), whose messages become updates of the items on the
 * adapter's {@link ItemEventListener}; the items {@code outcomes:} and {@code exceptions:} carry
 * the outcomes and the errors of the clients' requests. Configured by a map of parameters (see
 * {@link ConnectorConfig}); its statistics are registered as an MBean on the platform MBean
 * server while it runs.
 */
public class JmsExtenderDataAdapter implements ContainerProvider, StateListener, OutcomeDispatcher, SmartDataProvider {

  /**
   * One fixed name for the whole process, so at most one adapter's registration of the monitor
   * succeeds.
   */
  public static final String MBEAN_NAME = "com.soldanor.jms_extender:type=JmsExtender";
  /**
   * Field names of the updates sent on the outcomes and exceptions items.
   */
  public static final String FIELD_DESTINATION = "destination";
  public static final String FIELD_RESULT = "result";
  public static final String FIELD_ERROR_CODE = "errorCode";
  public static final String FIELD_ERROR_MESSAGE = "errorMessage";

  private static final KextLogger logger = KextLoggingServices.getLogger(JmsExtenderDataAdapter.class.getName());

  /**
   * Set in init from the current time in base 36; a time of 36 ms would give "10".
   */
  String sessionId;
  String connectionName;

  private ConnectorConfig config;
  private JmsLocator locator;
  private ExtenderStatistics stats;
  /**
   * Shared by the multiplexer, the handler and the once-a-second statistics sampling.
   */
  private ScheduledThreadPoolExecutor executor;
  private KextMultiplexer<SessionHandler> multiplexer;
  private Timer timer;
  private int acknowledgeMode;
  /**
   * Non-null only on the adapter whose registerMBean actually registered the bean; stop uses it to
   * decide whether to unregister.
   */
  private ObjectName mbeanName;
  private ScheduledFuture<?> sampling;
  /**
   * These fields are written on the calls that set them and read from the handler's threads, hence
   * volatile.
   */
  private volatile DefaultSessionHandler handler;
  private volatile ItemEventListener listener;
  private volatile Object outcomesHandle;
  private volatile Object exceptionsHandle;
  private volatile ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;
  /**
   * Keyed by the item name as subscribed; it holds only topic and queue items, never the outcomes
   * or exceptions items.
   */
  private final Map<String, ItemDescriptor> items = new ConcurrentHashMap<>();

  /**
   * A bad acknowledge mode or a JNDI failure in the locator ends init with a CONFIGURATION_ERROR
   * before any thread or timer is created.
   */
  public void init(Map params, File configDir) throws JmsExtenderException {
    this.config = new ConnectorConfig(params);
    this.connectionName = config.getConnectionName();
    this.sessionId = Long.toString(System.currentTimeMillis(), 36);
    this.acknowledgeMode = toSessionMode(config.getAcknowledgeMode());
    try {
      this.locator = new JmsLocator(config, this);
    } catch (NamingException e) {
      throw new JmsExtenderException(JmsExtenderErrorCode.CONFIGURATION_ERROR, String.valueOf(e.getMessage()));
    }
    // The adapter's statistics are created under the monitor's root statistics, named after the
    // adapter.
    this.stats = new ExtenderStatistics(JmsExtenderMonitor.getInstance().getRootStatistics(), config.getAdapterName());
    this.executor = new ScheduledThreadPoolExecutor(2, new JmsExtenderThreadFactory(this));
    this.multiplexer = new KextMultiplexer<>(executor);
    this.timer = new Timer(true);
    // Registration comes last because it schedules sampling on the executor created just above.
    registerMBean();
  }

  private static int toSessionMode(String name) throws JmsExtenderException {
    AcknowledgeMode mode;
    try {
      mode = AcknowledgeMode.valueOf(name);
    } catch (IllegalArgumentException e) {
      throw new JmsExtenderException(JmsExtenderErrorCode.CONFIGURATION_ERROR, name);
    }
    // The mode's entry in the switch map picks the JMS session constant; only entries 2, 3, 4 and
    // 6 have one, and every other mode is refused as a configuration error.
    switch (AcknowledgeModeSwitchMap.acknowledgeModeIndex[mode.ordinal()]) {
      case 2:
        return Session.AUTO_ACKNOWLEDGE;
      case 3:
        return Session.CLIENT_ACKNOWLEDGE;
      case 4:
        return Session.DUPS_OK_ACKNOWLEDGE;
      case 6:
        return Session.SESSION_TRANSACTED;
      default:
        // pre-acknowledge and individual acknowledge are modes of a provider, not of JMS
        throw new JmsExtenderException(JmsExtenderErrorCode.CONFIGURATION_ERROR, name);
    }
  }

  private void registerMBean() {
    MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    try {
      ObjectName name = new ObjectName(MBEAN_NAME);
      // Checking and registering under one lock on the monitor class keeps two adapters from
      // registering at once; the one that finds the name already taken returns without setting
      // mbeanName, so it neither samples nor later unregisters.
      synchronized (JmsExtenderMonitor.class) {
        if (server.isRegistered(name)) {
          return;
        }
        server.registerMBean(new StandardMBean(JmsExtenderMonitor.getInstance(), JmsExtenderMBean.class), name);
      }
      this.mbeanName = name;
      // Installing the extension here makes the server's monitor use this package's collectors for
      // as long as the MBean stays registered.
      KextRegistry.kext = new JmsExtenderBrandExtension();
      // Samples the monitor every second, starting one second after registration.
      this.sampling = executor.scheduleWithFixedDelay(() -> JmsExtenderMonitor.getInstance().onSample(), 1, 1, TimeUnit.SECONDS);
    } catch (JMException e) {
      // A registration failure is only logged; the adapter goes on without its MBean.
      logger.softError("Statistics MBean of " + config.getAdapterName() + " not registered", e);
    }
  }

  /**
   * Sets the listener of the items' updates and starts the adapter's JMS session.
   */
  public void setListener(ItemEventListener listener) {
    this.listener = listener;
    // Every call builds and starts a new handler from the settings read in init and makes it the
    // current one; subscribe, unsubscribe and sendMessage all call the handler, so they need this
    // to have run first.
    DefaultSessionHandler h = new DefaultSessionHandler(this, connectionName, config.getAdapterName(), config.getUser(), config.getPassword(),
        config.getReceiveTimeoutMillis(), locator, multiplexer, executor, listener, timer, stats, acknowledgeMode, config.isPersistent());
    this.handler = h;
    h.start();
  }

  /**
   * Subscribes an item: its destination's messages will reach the listener as updates of the
   * item's handle.
   */
  public void subscribe(String itemName, Object itemHandle, boolean needsIterator) throws SubscriptionException {
    try {
      subscribeItem(itemName, itemHandle);
    } catch (JmsExtenderException e) {
      throw new SubscriptionException(e.getMessage());
    }
  }

  /**
   * The outcomes and exceptions items only record their handle, which the dispatch methods read;
   * every other item is remembered, bound to its handle on the handler, and then subscribed on its
   * destination's key.
   */
  private void subscribeItem(String itemName, Object itemHandle) throws JmsExtenderException {
    ItemDescriptor d = JmsExtenderUtils.parseItemName(itemName);
    if (d.destinationType == DestinationType.OUTCOMES) {
      outcomesHandle = itemHandle;
      return;
    }
    if (d.destinationType == DestinationType.EXCEPTIONS) {
      exceptionsHandle = itemHandle;
      return;
    }
    items.put(itemName, d);
    handler.updateItem(d, itemHandle);
    handler.scheduleSubscribe(JmsExtenderUtils.buildDestinationKey(d.destinationType, d.destinationName));
  }

  public void unsubscribe(String itemName) throws SubscriptionException {
    try {
      unsubscribeItem(itemName);
    } catch (JmsExtenderException e) {
      throw new SubscriptionException(e.getMessage());
    }
  }

  /**
   * An item found in the map is unsubscribed through the handler. Otherwise the name is parsed
   * again so that an outcomes or exceptions item clears its handle; a name that does not parse
   * throws, and becomes a SubscriptionException in unsubscribe.
   */
  private void unsubscribeItem(String itemName) throws JmsExtenderException {
    ItemDescriptor d = items.remove(itemName);
    if (d != null) {
      handler.unsubscribeItem(d);
      return;
    }
    DestinationType type = JmsExtenderUtils.parseItemName(itemName).destinationType;
    if (type == DestinationType.OUTCOMES) {
      outcomesHandle = null;
    } else if (type == DestinationType.EXCEPTIONS) {
      exceptionsHandle = null;
    }
  }

  /**
   * No item ever has a snapshot, and updates are always sent with the snapshot flag false.
   */
  public boolean isSnapshotAvailable(String itemName) {
    return false;
  }

  /**
   * A client's message: a JMS message to send, or a request on the session.
   */
  public void sendMessage(MessageDescriptor d) {
    // The destination key built here is used only by subscribe requests.
    String destKey = JmsExtenderUtils.buildDestinationKey(d.destinationType, d.destinationName);
    // The kind's entry in the switch map selects the request. Entry 0 sends a message now, while
    // the other handled entries are scheduled on the handler. Any other kind is reported as
    // UNSUPPORTED_REQUEST on the exceptions item and is dropped if no one subscribes to that item.
    switch (MessageKindSwitchMap.messageKindIndex[d.kind.ordinal()]) {
      case 0:
        handler.sendMessage(d);
        break;
      case 1:
        handler.scheduleSubscribe(destKey);
        break;
      case 4:
        handler.scheduleRecover();
        break;
      case 5:
        handler.scheduleCommit();
        break;
      case 7:
        handler.scheduleCreateTemporaryQueue(d.destinationName);
        break;
      case 9:
        handler.scheduleCreateTemporaryTopic(d.destinationName);
        break;
      case 10:
        handler.scheduleDeleteTemporaryTopic(d.destinationName);
        break;
      default:
        dispatchException(d.destinationName, new JmsExtenderException(JmsExtenderErrorCode.UNSUPPORTED_REQUEST, d.kind));
        break;
    }
  }

  public ConnectionStatus getConnectionStatus() {
    return connectionStatus;
  }

  /** The adapter's own statistics (a part of the extender's), or null before init. */
  public ExtenderStatistics getStatistics() {
    return stats;
  }

  /**
   * Closes the session and the connections, stops the threads and unregisters the MBean.
   */
  public void stop() {
    // The handler closes before the locator closes the connections it uses; sampling is then
    // cancelled and the executor's running tasks are interrupted.
    if (handler != null) {
      handler.close();
    }
    locator.close();
    if (sampling != null) {
      sampling.cancel(false);
    }
    executor.shutdownNow();
    timer.cancel();
    // Only the adapter that registered the MBean removes it and clears the server's extension. A
    // failure here is only logged at debug level.
    if (mbeanName != null) {
      try {
        ManagementFactory.getPlatformMBeanServer().unregisterMBean(mbeanName);
      } catch (JMException e) {
        logger.debug("Statistics MBean already unregistered: " + e);
      }
      mbeanName = null;
      KextRegistry.kext = null;
    }
  }

  @Override
  public String getContainerName() {
    return config.getAdapterName();
  }

  /**
   * Topic sessions are never shared by this adapter.
   */
  @Override
  public boolean getTopicSessionSharing() {
    return false;
  }

  @Override
  public List<Connection> getConnectionPool() {
    return locator.getPool();
  }

  /**
   * The same object serves every adapter name, whatever the create flag.
   */
  @Override
  public OutcomeDispatcher getOutcomeDispatcher(String adapterName, boolean create) {
    return this;
  }

  @Override
  public void notifyStateConnection(ConnectionStatus state, Connection cnx) {
    // The connection itself is ignored; only its state is kept.
    notifyState(state);
  }

  @Override
  public void notifyState(ConnectionStatus state) {
    logger.info("JMS connection " + connectionName + " of " + config.getAdapterName() + ": " + state);
    connectionStatus = state;
  }

  @Override
  public void dispatchOutcome(String destinationName, String result) {
    // The handle is read once into a local, so an unsubscribe that clears it cannot make it null
    // between the check and the update; with no subscriber the outcome is dropped.
    Object handle = outcomesHandle;
    if (handle == null) {
      return;
    }
    HashMap<String, String> fields = new HashMap<>();
    fields.put(FIELD_DESTINATION, destinationName);
    fields.put(FIELD_RESULT, result);
    listener.smartUpdate(handle, fields, false);
  }

  @Override
  public void dispatchException(String destinationName, JmsExtenderException error) {
    // Same single read of the handle as for outcomes; the update carries the error's code and
    // message along with the destination.
    Object handle = exceptionsHandle;
    if (handle == null) {
      return;
    }
    HashMap<String, String> fields = new HashMap<>();
    fields.put(FIELD_DESTINATION, destinationName);
    fields.put(FIELD_ERROR_CODE, error.getErrorCode());
    fields.put(FIELD_ERROR_MESSAGE, error.getMessage());
    listener.smartUpdate(handle, fields, false);
  }
}
