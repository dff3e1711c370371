/*
 * Manages one JMS session for a named connection. It opens a pooled or dedicated connection and a
 * session on first need, then creates and caches consumers and producers under a key built from
 * destination type and name, and keeps temporary queues and topics by their provider-assigned
 * names. The public request methods only hand a task object to the multiplexer, with this handler
 * as the key. The package-private and final methods do the actual session work. Subscriptions,
 * producers, pending start keys and send timestamps live in concurrent maps that are shared by
 * those tasks, the start thread and the connection-listener threads, while session and connection
 * setup and teardown run under the handler's monitor. closeAndReset drops the session and can also
 * drop the cached entries and the connection; resubscribeAll then rebuilds the subscriptions on a
 * fresh session, and subclasses supply the session mode, the consumer start and stop, and the
 * dispatch.
 */
package com.soldanor.jms_extender.session;

import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.jms_extender.JmsExtenderErrorCode;
import com.soldanor.jms_extender.JmsExtenderException;
import com.soldanor.jms_extender.JmsExtenderUtils;
import com.soldanor.jms_extender.connection.ConnectionListener;
import com.soldanor.jms_extender.connection.ExtenderException;
import com.soldanor.jms_extender.connection.JmsLocator;
import com.soldanor.jms_extender.descriptors.DestinationType;
import com.soldanor.jms_extender.descriptors.ItemDescriptor;
import com.soldanor.jms_extender.descriptors.MessageDescriptor;
import com.soldanor.jms_extender.descriptors.MessageKind;
import com.soldanor.jms_extender.e.ExtenderStatistics;
import com.soldanor.jms_extender.e.StatsListener;
import com.soldanor.kext.KextLogger;
import com.soldanor.kext.KextLoggingServices;
import com.soldanor.kext.KextMultiplexer;

import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.Topic;
import javax.naming.NamingException;

/**
 * Handles the operations on a single JMS {@link Session}. Operations that need the session are
 * scheduled through the multiplexer, keyed by this handler.
 */
public abstract class JmsSessionHandler implements SessionHandler, ConnectionListener, StatsListener {
  /**
   * Source of the container name used in every logger name, the topic-session-sharing flag and
   * connection pool checked by createTemporaryTopic, and the outcome dispatcher polled by
   * getOutcomeDispatcher.
   */
  protected final ContainerProvider provider;
  protected final String connectionName;
  /**
   * Name of the Adapter.
   */
  protected final String adapterName;

  protected final ItemEventListener listener;

  /**
   * User name for the JMS connection; when null, a pooled connection is used.
   */
  private final String user;

  /**
   * Package-visible so resubscribeAll can pass it to JmsExtenderUtils.isRecoveryDisabled when
   * deciding how to report a failed re-subscription.
   */
  final String password;


  /**
   * Looks up destinations and provides connections.
   */
  private final JmsLocator destinationLocator;

  /**
   * True when the current connection was created for this handler rather than taken from the pool.
   */
  private volatile boolean reconnecting;

  /**
   * Current {@link Connection} instance.
   */
  private volatile Connection connection;

  /**
   * Current {@link Session} instance.
   */
  private volatile Session session;

  protected final Timer timer;

  /**
   * Cache of temporary queues.
   */
  protected final Map<String, TemporaryQueue> tempQueues;

  /**
   * Cache of temporary topics.
   */
  protected final Map<String, TemporaryTopic> tempTopics;

  /**
   * Every request method in this class funnels its work through execute(this, task), so all tasks
   * for one handler are submitted under the same key.
   */
  protected final KextMultiplexer<SessionHandler> multiplexer;
  protected final ScheduledThreadPoolExecutor executor;

  /**
   * Pending tasks scheduled for being performed as soon as a subscription is started and active.
   *
   * @see #startSubscription(String)
   */
  protected final Queue<Runnable> pendingTasks;

  final long timeoutMillis;

  /**
   * JMS message ID mapped to the wall-clock send time in milliseconds. recordSend fills it,
   * recordLatency consumes it, and clearSendTimes empties it, each only while the statistics
   * collector is running.
   */
  private final Map<String, Long> sendTimes;
  /**
   * Receives request, session, consumer, message and latency counts from the methods here. The
   * constructor also registers this handler as its listener.
   */
  private final ExtenderStatistics statsCollector;
  /**
   * Keyed by JmsExtenderUtils.buildDestinationKey(type, name). addSubscription inserts with
   * putIfAbsent, so at most one subscription exists per key.
   */
  protected ConcurrentHashMap<String, Subscription> subscriptions;
  /**
   * Keyed like subscriptions. publish fills it lazily, and closeAndReset and resubscribeAll clear
   * it so producers are recreated on the next publish.
   */
  protected ConcurrentHashMap<String, Producer> producers;
  /**
   * At most one ActiveSubscription per Subscription. startSubscription relies on putIfAbsent here
   * so that a repeated start request does not schedule a second ActiveSubscriptionTask.
   */
  ConcurrentHashMap<Subscription, ActiveSubscription> subscriptionTasks;
  /**
   * Keys for which startSubscription was called. Entries are never removed here, so a subscription
   * added or re-added later under such a key is started right away by addSubscription.
   */
  ConcurrentSkipListSet<String> pendingDestinations;

  public static boolean initialized;

  /**
   * Holds 98 encoded text pieces filled by the static initializer; decode reads one slot per call.
   */
  private static final String[] ENCODED_STRINGS;
  /**
   * Same size as the encoded table; decode fills each slot the first time it is requested and
   * returns the cached text afterwards.
   */
  private static final String[] DECODED_STRINGS;

  // Unpacks the encoded string table: length-prefixed chunks, each masked by character position.
  static {
    String[] parts = new String[98];
    int count = 0;
    String data = "";
    // Length of the first chunk; every later chunk length is read from the single character that
    // follows the previous chunk.
    int chunkLength = '\u001c';
    int pos = 0;
    boolean lastBlock = false;
    while(true) {
      if(data.length() == 0) break;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        // The mask depends only on the character's position within its chunk modulo 7, so
        // positions 0, 7, 14 and so on share one mask, and XOR with the same mask would restore
        // the input.
        switch(index % 7) {
          case 0: mask = 60; break;
          case 1: mask = 63; break;
          case 2: mask = 100; break;
          case 3: mask = 91; break;
          case 4: mask = 65; break;
          case 5: mask = 1; break;
          default: mask = 118; break;
        }
        chars[index] = (char)(chars[index] ^ mask);
      } while(++index < chars.length);
      // count grows by one per chunk, so the total number of chunks across both blocks must not
      // exceed the 98 slots.
      parts[count++] = new String(chars).intern();
      pos += chunkLength;
      // If characters remain, the next one is a length prefix and is skipped before the next
      // chunk. Otherwise the first exhaustion switches to the final block, and the second
      // exhaustion ends the loop.
      if(pos < data.length()) {
        chunkLength = data.charAt(pos);
        pos++;
      } else if(lastBlock) {
        break;
      } else {
        data = "";
        chunkLength = '#';
        pos = 0;
        lastBlock = true;
      }
    }
    ENCODED_STRINGS = parts;
    // Left empty here; decode fills it one slot at a time when a slot is first requested.
    DECODED_STRINGS = new String[98];
  }

  /**
   * Looks up the logger on every call instead of caching it. The name is a decoded prefix followed
   * by the container name, and the log texts built throughout this class are assembled from decode
   * pieces in the same way.
   */
  protected KextLogger getContainerLogger() {
    String containerName = this.provider.getContainerName();
    return KextLoggingServices.getLogger(decode(-3596, -3581)+containerName);
  }

  protected KextLogger getLogger() {
    return this.getConsumerLogger(null);
  }

  /**
   * With a destination, the logger name is prefix + container + destination, so each destination
   * gets its own logger. With null nothing is appended, which is how getLogger reaches the
   * container-wide consumer logger.
   */
  protected KextLogger getConsumerLogger(String destinationName) {
    StringBuilder buff = null;
    String containerName = this.provider.getContainerName();
    if (destinationName != null) {
      buff = new StringBuilder();
      buff.append(destinationName);
    }
    String append = buff != null ? buff.toString() : "";
    return KextLoggingServices.getLogger(decode(-3612, -23296)+containerName+append);
  }

  protected KextLogger getDefaultProducerLogger() {
    return this.getProducerLogger(null);
  }

  /**
   * Same naming scheme as getConsumerLogger but with a different decoded prefix. A null
   * destination gives the container-wide producer logger used by getDefaultProducerLogger.
   */
  protected KextLogger getProducerLogger(String destinationName) {
    StringBuilder buff = null;
    String containerName = this.provider.getContainerName();
    if (destinationName != null) {
      buff = new StringBuilder();
      buff.append(destinationName);
    }
    String append = buff != null ? buff.toString() : "";
    return KextLoggingServices.getLogger(decode(-3618, 10896)+containerName+append);
  }

  public JmsSessionHandler(ContainerProvider provider,
                           String connectionName,
                           String adapterName,
                           String user,
                           String password,
                           long timeout,
                           JmsLocator locator,
                           KextMultiplexer<SessionHandler> multiplexer,
                           ScheduledThreadPoolExecutor executor,
                           ItemEventListener itemEventListener,
                           Timer timer,
                           ExtenderStatistics statsCollector) {
    // Only stores references and creates the concurrent maps and queue. No connection or session
    // is opened until getSession is first called.
    this.provider = provider;
    this.connectionName = connectionName;
    this.adapterName = adapterName;
    this.user = user;
    this.password = password;
    this.destinationLocator = locator;
    this.listener = itemEventListener;
    this.timer = timer;
    this.statsCollector = statsCollector;
    // Registers before the remaining maps are assigned, so the collector can reach this handler
    // from the moment of construction.
    this.statsCollector.addListener(this);
    this.sendTimes = new ConcurrentHashMap<>();
    this.tempQueues = new ConcurrentHashMap<>();
    this.tempTopics = new ConcurrentHashMap<>();
    this.subscriptions = new ConcurrentHashMap<>();
    this.producers = new ConcurrentHashMap<>();
    this.subscriptionTasks = new ConcurrentHashMap<>();
    this.pendingDestinations = new ConcurrentSkipListSet<>();
    this.timeoutMillis = timeout;
    this.multiplexer = multiplexer;
    this.executor = executor;
    // A concurrent deque, so tasks can be queued from any thread while startSubscription drains
    // it.
    this.pendingTasks = new ConcurrentLinkedDeque<>();
  }

  @Override
  public String getConnectionName() {
    return this.connectionName;
  }

  @Override
  public String getAdapterName() {
    return this.adapterName;
  }

  public String getUser() {
    return this.user;
  }

  public String getPassword() {
    return this.password;
  }

  public List<Subscription> getSubscriptions() {
    // A copy taken at call time; later additions or removals in the map do not show up in the
    // returned list.
    LinkedList<Subscription> subscrs = new LinkedList<>();
    subscrs.addAll(this.subscriptions.values());
    return subscrs;
  }

  public List<Producer> getProducers() {
    LinkedList<Producer> prods = new LinkedList<>();
    prods.addAll(this.producers.values());
    return prods;
  }

  /**
   * Starts this session in a new dedicated thread.
   */
  @Override
  public void start() {
    // The start work runs on a fresh, non-pooled thread whose name includes the connection name,
    // so start returns without waiting for the session to open.
    SessionStartTask startTask = new SessionStartTask(this);
    Thread thread = new Thread(startTask, decode(-3619, 6177)+this.connectionName+decode(-3654, -20726));
    thread.start();
  }

  /**
   * Subclass hooks: the acknowledge mode and transacted flag shape createSession in getSession,
   * resetState runs inside closeAndReset, start and stop bracket add and remove subscription, the
   * state gates task draining in startSubscription, and matchesSubscription answers isSubscribed.
   */
  protected abstract int getAcknowledgeMode();

  protected abstract boolean isTransacted();

  protected abstract boolean isPersistent();

  protected abstract void resetState();

  protected abstract void startConsumer(Subscription subscr) throws JMSException, JmsExtenderException;

  protected abstract void stopConsumer(Subscription subscr) throws JMSException, JmsExtenderException;

  protected abstract SubscriptionState getSubscriptionState(Subscription subscr) throws JMSException;

  protected abstract void dispatch(Message msg, ActiveSubscription target, Subscription subscr) throws JMSException, JmsExtenderException;

  protected abstract boolean matchesSubscription(String dest, Subscription subscr) throws JMSException;

  @Override
  public void onInit() {
    // empty impl
  }

  @Override
  public void clearSendTimes() {
    // Clears only while statistics run; when the collector is stopped the map is left as is.
    if(this.statsCollector.isRunning()) {
      this.sendTimes.clear();
    }
  }

  protected void onSend(Message msg) {
    // Called once at the end of each successful publish, after the send and the logging.
    this.statsCollector.recordMessage();
  }

  protected void recordSend(Message msg) throws JMSException {
    // The event is counted even when statistics are stopped, but a timestamp is stored only while
    // they run, keyed by the message ID the provider assigned.
    this.statsCollector.recordEvent();
    if(this.statsCollector.isRunning()) {
      this.sendTimes.put(msg.getJMSMessageID(), new Long(System.currentTimeMillis()));
    }
  }

  /**
   * Removing the entry means each message ID yields at most one sample. An ID that was never
   * recorded or was cleared produces nothing. Example: sent at 1000 ms and received at 1035 ms
   * gives sample 35, truncated to int by the cast.
   */
  protected void recordLatency(Message msg) throws JMSException {
    Long sendTime;
    long latency;
    if(this.statsCollector.isRunning()) {
      sendTime = this.sendTimes.remove(msg.getJMSMessageID());
      if(sendTime == null) {
        return;
      }
      latency = System.currentTimeMillis() - sendTime.longValue();
      this.statsCollector.recordSample((int)latency);
    }
  }

  public Set<String> getSubscriptionKeys() {
    return new HashSet<>(this.subscriptions.keySet());
  }

  public Set<String> getProducerKeys() {
    return new HashSet<>(this.producers.keySet());
  }

  public void updateItem(ItemDescriptor itemDescr, Object itemHandle) {
    // Queues the update on the multiplexer; the caller does not wait for it to run.
    this.multiplexer.execute(this, new UpdateItemTask(this, itemDescr, itemHandle));
  }

  final void addSubscription(final DestinationType destType, final String destName, final String subName, final String selector, final boolean durable, final boolean noLocal, final boolean shared, final Object itemHandle) throws JMSException, JmsExtenderException, ExtenderException {
    // Resolves the destination (which may open the session through getSession) before checking for
    // duplicates. A duplicate key therefore still costs a lookup but creates no consumer, and the
    // first registration's item handle and flags are the ones kept.
    String subKey = JmsExtenderUtils.buildDestinationKey(destType, destName);
    Session jmsSession = this.getSession();
    Destination destination;
    // EnumSwitchMaps maps the enum ordinal to a case number: case 1 resolves a topic, case 2 a
    // queue, and any other type throws INVALID_DESTINATION_TYPE before anything is registered.
    switch(EnumSwitchMaps.destinationTypes[destType.ordinal()]) {
      case 1: {
        destination = this.getTopic(destName, jmsSession);
        break;
      }
      case 2: {
        destination = this.getQueue(destName, jmsSession);
        break;
      }
      default: {
        throw new JmsExtenderException(JmsExtenderErrorCode.INVALID_DESTINATION_TYPE, destName);
      }
    }
    final Subscription newSubscr = new Subscription();
    newSubscr.destinationType = destType;
    newSubscr.destinationName = destName;
    newSubscr.subscriptionName = subName;
    newSubscr.selector = selector;
    newSubscr.durable = durable;
    newSubscr.noLocal = noLocal;
    newSubscr.shared = shared;
    newSubscr.itemHandle = itemHandle;
    newSubscr.destination = destination;
    // The subscription is visible in the map before its consumer exists. If consumer creation
    // below throws, the entry stays with a null consumer, which startSubscription then skips.
    Subscription oldSubscr = this.subscriptions.putIfAbsent(subKey, newSubscr);
    if(oldSubscr != null) {
      return;
    }
    switch(EnumSwitchMaps.destinationTypes[destType.ordinal()]) {
      case 1: {
        KextLogger logger = this.getConsumerLogger(destName);
        logger.debug(decode(-3619, 6177)+this.connectionName+decode(-3616, 24442)+destName+decode(-3650, 18420)+subName+decode(-3593, 9312));
        Topic topic = (Topic)destination;
        // Flag combinations pick the consumer kind. shared and durable gives a shared durable
        // consumer, durable alone gives a durable subscriber honouring noLocal, shared alone gives
        // a shared consumer, and neither gives a plain consumer with selector and noLocal.
        if(shared && durable) {
          try {
            newSubscr.consumer = jmsSession.createSharedDurableConsumer(topic, subName, selector);
          } catch(JMSException e) {
            throw e;
          } catch(Throwable e) {
            String msg = e.getMessage();
            throw new JMSException(decode(-3622, 29262)+msg);
          }
        } else if(durable) {
          newSubscr.consumer = jmsSession.createDurableSubscriber(topic, subName, selector, noLocal);
        } else if(shared) {
          try {
            newSubscr.consumer = jmsSession.createSharedConsumer(topic, subName, selector);
          } catch(JMSException e) {
            throw e;
          } catch(Throwable e) {
            String msg = e.getMessage();
            throw new JMSException(decode(-3636, 8357)+msg);
          }
        } else {
          newSubscr.consumer = jmsSession.createConsumer(topic, selector, noLocal);
        }
        KextLogger infoLogger = this.getConsumerLogger(destName);
        infoLogger.info(decode(-3619, 6177)+this.connectionName+decode(-3662, -31479)+destName+decode(-3665, -17038)+subName+decode(-3587, 23668));
        break;
      }
      case 2: {
        KextLogger logger = this.getConsumerLogger(destName);
        logger.debug(decode(-3619, 6177)+this.connectionName+decode(-3656, -21866)+destName+decode(-3617, 4284)+destType+decode(-3657, -19691));
        // For queues the durable, shared and noLocal flags are ignored, and noLocal is passed as
        // false.
        newSubscr.consumer = jmsSession.createConsumer(destination, selector, false);
        KextLogger infoLogger = this.getConsumerLogger(destName);
        infoLogger.info(decode(-3619, 6177)+this.connectionName+decode(-3672, 29706)+destName+decode(-3617, 4284)+destType+decode(-3659, -26340));
        break;
      }
      default: {
        throw new JmsExtenderException(JmsExtenderErrorCode.INVALID_DESTINATION_TYPE, destName);
      }
    }
    // startConsumer runs only after the consumer exists. beginRequest is paired with the
    // endRequest in removeSubscription and the finishRequests counts in closeAndReset and
    // resubscribeAll.
    this.startConsumer(newSubscr);
    this.statsCollector.beginRequest();
    // Covers a start request that arrived before the subscription existed: startSubscription
    // recorded the key, and the subscription is started now.
    boolean pending = this.pendingDestinations.contains(subKey);
    if(pending) {
      this.startSubscription(subKey);
    }
  }

  /**
   * Resolution order: a cached temporary queue of that name wins, then a lookup through the
   * locator, and if that lookup throws NamingException the session creates a queue reference by
   * name.
   */
  private Destination getQueue(String destName, Session jmsSession) throws JMSException {
    Destination destination;
    if(!this.tempQueues.containsKey(destName)) {
      try {
        destination = this.destinationLocator.lookupQueue(destName);
        return destination;
      } catch(NamingException e) {
        destination = jmsSession.createQueue(destName);
        return destination;
      }
    }
    destination = this.tempQueues.get(destName);
    return destination;
  }

  /**
   * Same order as getQueue: the temporary topic cache, then a locator lookup, then
   * session.createTopic when the lookup throws NamingException.
   */
  private Destination getTopic(String destName, Session jmsSession) throws JMSException {
    Destination destination;
    if(!this.tempTopics.containsKey(destName)) {
      try {
        destination = this.destinationLocator.lookupTopic(destName);
        return destination;
      } catch(NamingException e) {
        destination = jmsSession.createTopic(destName);
        return destination;
      }
    }
    destination = this.tempTopics.get(destName);
    return destination;
  }

  public void unsubscribeItem(ItemDescriptor itemDescr) {
    this.multiplexer.execute(this, new UnsubscribeItemTask(this, itemDescr));
  }

  /**
   * Removing from the map first makes a second call for the same key return at once, with no
   * further close and no second endRequest. The closed flag is set before the consumer is closed.
   */
  void removeSubscription(DestinationType destType, String destName) throws JMSException, JmsExtenderException, ExtenderException {
    String subKey = JmsExtenderUtils.buildDestinationKey(destType, destName);
    Subscription removedSubscr = this.subscriptions.remove(subKey);
    if(removedSubscr == null) {
      return;
    }
    KextLogger logger = this.getConsumerLogger(destName);
    logger.debug(decode(-3619, 6177)+this.connectionName+decode(-3613, -3208)+subKey+decode(-3657, -19691));
    removedSubscr.closed = true;
    if(removedSubscr.consumer != null) {
      removedSubscr.consumer.close();
    }
    KextLogger infoLogger = this.getConsumerLogger(destName);
    infoLogger.info(decode(-3619, 6177)+this.connectionName+decode(-3675, 2018)+subKey+decode(-3638, -7057));
    // Set by markPendingClose. The durable subscription name is removed from the provider only
    // after its consumer has been closed here.
    if(removedSubscr.unsubscribeOnClose) {
      this.unsubscribe(destType, destName, removedSubscr.subscriptionName);
    }
    // The consumer is stopped and the request count lowered even when the entry had no consumer.
    this.stopConsumer(removedSubscr);
    this.statsCollector.endRequest();
  }

  public void removeDestination(DestinationType destType, String destName) {
    this.multiplexer.execute(this, new RemoveDestinationTask(this, destType, destName));
  }

  /**
   * The key is recorded first, even when no usable subscription exists yet, so that a later
   * addSubscription for this key starts it.
   */
  void startSubscription(String subKey) throws JMSException {
    this.pendingDestinations.add(subKey);
    Subscription subscr = this.subscriptions.get(subKey);
    if(subscr == null || subscr.consumer == null) {
      return;
    }
    // Only the state mapped to case 1 releases the queued pendingTasks to the multiplexer; any
    // other state leaves them queued for a later start.
    SubscriptionState state = this.getSubscriptionState(subscr);
    switch(EnumSwitchMaps.subscriptionStates[state.ordinal()]) {
      case 1: {
        while(this.pendingTasks.size() > 0) {
          Runnable task = this.pendingTasks.poll();
          this.multiplexer.execute(this, task);
        }
        break;
      }
      default: {
        break;
      }
    }
    ActiveSubscription tasks = new ActiveSubscription();
    tasks.subscription = subscr;
    // Keyed by the Subscription itself, so a second start for the same subscription finds the
    // existing entry and schedules nothing.
    ActiveSubscription oldTasks = this.subscriptionTasks.putIfAbsent(subscr, tasks);
    if(oldTasks != null) {
      return;
    }
    // The task is built only after winning the putIfAbsent, so exactly the registered
    // ActiveSubscription gets one ActiveSubscriptionTask.
    tasks.task = new ActiveSubscriptionTask(this, tasks, subKey);
    this.multiplexer.execute(this, tasks.task);
  }

  public void sendTo(String destName, DestinationType destType, String subName, JmsSessionHandler sendFrom) {
    this.multiplexer.execute(this, new SendToTask(this, destName, destType, subName, sendFrom));
  }

  /**
   * The lookup key is built from destType and subName; destName is used only in the subclass's
   * matchesSubscription check. A missing key gives false without asking the subclass.
   */
  boolean isSubscribed(String destName, DestinationType destType, String subName) throws JMSException {
    String subKey = JmsExtenderUtils.buildDestinationKey(destType, subName);
    Subscription checkedSubscr = this.subscriptions.get(subKey);
    if(checkedSubscr == null) {
      return false;
    }
    return this.matchesSubscription(destName, checkedSubscr);
  }

  public void subscribeDestination(DestinationType destType, String destName, String subName) {
    this.multiplexer.execute(this, new SubscribeDestinationTask(this, destType, destName, subName));
  }

  /**
   * Removes a durable subscription by its name on the current session, opening the session first
   * if none exists. The destination name only selects the logger.
   */
  final void unsubscribe(DestinationType destType, String destName, String subName) throws JMSException, JmsExtenderException, ExtenderException {
    Session jmsSession = this.getSession();
    KextLogger logger = this.getConsumerLogger(destName);
    logger.debug(decode(-3619, 6177)+this.connectionName+decode(-3658, -10703)+subName+decode(-3615, 17499));
    jmsSession.unsubscribe(subName);
    KextLogger infoLogger = this.getConsumerLogger(destName);
    infoLogger.info(decode(-3619, 6177)+this.connectionName+decode(-3603, 11086));
  }

  /**
   * Flags only the first subscription found with that name, in the map's unspecified iteration
   * order; entries with a null name are skipped, and an unknown name changes nothing.
   */
  final void markPendingClose(String subName) {
    for(Subscription subscr : this.subscriptions.values()) {
      if(subscr.subscriptionName == null) {
        continue;
      }
      if(subscr.subscriptionName.equals(subName)) {
        subscr.unsubscribeOnClose = true;
        return;
      }
    }
  }

  public void scheduleSync() {
    this.multiplexer.execute(this, new SyncTask(this));
  }

  /**
   * Session.recover restarts delivery from the oldest unacknowledged message, opening a session
   * first if none exists.
   */
  final void recoverSession() throws JMSException, JmsExtenderException, ExtenderException {
    Session jmsSession = this.getSession();
    KextLogger logger = this.getContainerLogger();
    logger.debug(decode(-3619, 6177)+this.connectionName+decode(-3601, -112));
    jmsSession.recover();
    KextLogger infoLogger = this.getContainerLogger();
    infoLogger.info(decode(-3619, 6177)+this.connectionName+decode(-3640, -27043));
  }

  public void scheduleRecover() {
    this.multiplexer.execute(this, new RecoverTask(this));
  }

  /**
   * Commits the current transaction. Under JMS, commit on a non-transacted session throws
   * IllegalStateException, which reaches the caller here.
   */
  final void commitSession() throws JMSException, JmsExtenderException, ExtenderException {
    Session jmsSession = this.getSession();
    KextLogger logger = this.getContainerLogger();
    logger.debug(decode(-3619, 6177)+this.connectionName+decode(-3676, -20378));
    jmsSession.commit();
    KextLogger infoLogger = this.getContainerLogger();
    infoLogger.info(decode(-3619, 6177)+this.connectionName+decode(-3633, -17093));
  }

  public void scheduleCommit() {
    this.multiplexer.execute(this, new CommitTask(this));
  }

  /**
   * Rolls back the current transaction of the session, which under JMS requires a transacted
   * session, just as commit does.
   */
  final void rollbackSession() throws JMSException, JmsExtenderException, ExtenderException {
    Session jmsSession = this.getSession();
    KextLogger logger = this.getContainerLogger();
    logger.debug(decode(-3629, 19523)+this.connectionName+decode(-3635, -19134));
    jmsSession.rollback();
    KextLogger infoLogger = this.getContainerLogger();
    infoLogger.info(decode(-3619, 6177)+this.connectionName+decode(-3678, -30740));
  }

  public void sendMessage(MessageDescriptor msgDescr) {
    this.multiplexer.execute(this, new SendMessageTask(this, msgDescr));
  }

  /**
   * Case numbers from EnumSwitchMaps pick text, object, map and bytes messages in that order. Any
   * other kind throws IllegalArgumentException carrying the kind's name, and no session state is
   * changed.
   */
  Message createMessage(MessageKind msgKind) throws JMSException, JmsExtenderException, ExtenderException {
    Session jmsSession = this.getSession();
    Message msg;
    switch(EnumSwitchMaps.messageKinds[msgKind.ordinal()]) {
      case 1: {
        msg = jmsSession.createTextMessage();
        break;
      }
      case 2: {
        msg = jmsSession.createObjectMessage();
        break;
      }
      case 3: {
        msg = jmsSession.createMapMessage();
        break;
      }
      case 4: {
        msg = jmsSession.createBytesMessage();
        break;
      }
      default: {
        String typeStr = msgKind.toString();
        throw new IllegalArgumentException(decode(-3663, -1150)+typeStr);
      }
    }
    return msg;
  }

  /**
   * Resolves the target, reuses or creates the cached producer for destKey, applies an optional
   * delivery delay, sets the reply-to and destination headers, sends, and updates statistics. The
   * delivery mode and priority come from the message's own headers.
   */
  final void publish(Message msg, DestinationType destType, String destName, DestinationType replyType, String replyTo, long timeToLive, Long delay) throws JMSException, JmsExtenderException, ExtenderException {
    String destKey = JmsExtenderUtils.buildDestinationKey(destType, destName);
    Destination dest;
    switch(EnumSwitchMaps.destinationTypes[destType.ordinal()]) {
      case 1: {
        // Resolution here passes the session field directly, while the producer below is created
        // from getSession.
        dest = this.getTopic(destName, this.session);
        break;
      }
      case 2: {
        dest = this.getQueue(destName, this.session);
        break;
      }
      default: {
        throw new JmsExtenderException(JmsExtenderErrorCode.INVALID_DESTINATION_TYPE, destName);
      }
    }
    Producer newProducer = new Producer();
    newProducer.destinationType = destType;
    newProducer.destinationName = destName;
    newProducer.destination = dest;
    // Starts optimistic. It is cleared only after setDeliveryDelay fails with a non-JMS Throwable,
    // and from then on delays are never attempted again for this producer.
    newProducer.deliveryDelaySupported = true;
    Session jmsSession = this.getSession();
    // A producer already cached under destKey wins, and the freshly built one is discarded. A
    // cached producer whose MessageProducer is still null is completed in the branch below.
    Producer oldProducer = this.producers.putIfAbsent(destKey, newProducer);
    if(oldProducer != null) {
      newProducer = oldProducer;
    }

    // A newly created MessageProducer is counted once with beginSession; the matching endSessions
    // happens when the producer map is cleared.
    if(newProducer.producer == null) {
      KextLogger logger = this.getProducerLogger(destName);
      logger.debug(decode(-3619, 6177)+this.connectionName+decode(-3610, 18099)+newProducer.destinationName+decode(-3617, 4284)+destType+decode(-3588, -18404));
      newProducer.producer = jmsSession.createProducer(newProducer.destination);
      try {
        // Applied only when a delay is given. A null delay leaves whatever delay the producer
        // already has from an earlier send.
        if(newProducer.deliveryDelaySupported && delay != null) {
          newProducer.producer.setDeliveryDelay(delay.longValue());
        }
      } catch(JMSException e) {
        throw e;
      } catch(Throwable e) {
        newProducer.deliveryDelaySupported = false;
        KextLogger warnLogger = this.getProducerLogger(destName);
        warnLogger.warn(decode(-3619, 6177)+this.connectionName+decode(-3623, 7277)+newProducer.destinationName+decode(-3598, 32468)+destType+decode(-3595, -20257));
      }

      KextLogger infoLogger = this.getProducerLogger(destName);
      infoLogger.info(decode(-3619, 6177)+this.connectionName+decode(-3585, -16330)+newProducer.destinationName+decode(-3667, 7874)+destType+decode(-3630, -32512));
      this.statsCollector.beginSession();
    } else {
      try {
        if(newProducer.deliveryDelaySupported && delay != null) {
          newProducer.producer.setDeliveryDelay(delay.longValue());
        }
      } catch(JMSException e) {
        throw e;
      } catch(Throwable e) {
        newProducer.deliveryDelaySupported = false;
        KextLogger logger = this.getProducerLogger(destName);
        logger.warn(decode(-3619, 6177)+this.connectionName+decode(-3585, -16330)+newProducer.destinationName+decode(-3667, 7874)+destType+decode(-3626, -8762));
      }
    }

    // A null replyType leaves JMSReplyTo untouched; otherwise replyTo is resolved like a
    // destination, and an unknown type throws.
    if(replyType != null) {
      switch(EnumSwitchMaps.destinationTypes[replyType.ordinal()]) {
        case 1: {
          Destination replyTopic = this.getTopic(replyTo, jmsSession);
          msg.setJMSReplyTo(replyTopic);
          break;
        }
        case 2: {
          Destination replyQueue = this.getQueue(replyTo, jmsSession);
          msg.setJMSReplyTo(replyQueue);
          break;
        }
        default: {
          throw new JmsExtenderException(JmsExtenderErrorCode.INVALID_DESTINATION_TYPE, replyTo);
        }
      }
    }

    msg.setJMSDestination(dest);
    KextLogger logger = this.getProducerLogger(destName);
    logger.debug(decode(-3619, 6177)+this.connectionName+decode(-3644, -15488)+newProducer.destinationName+decode(-3617, 4284)+destType+decode(-3657, -19691));
    // timeToLive is passed straight to the send in milliseconds. The message's delivery mode and
    // priority are read from its headers rather than from isPersistent.
    newProducer.producer.send(msg, msg.getJMSDeliveryMode(), msg.getJMSPriority(), timeToLive);
    // The header fields and toString are gathered only when trace logging is on.
    boolean traceEnabled = this.getProducerLogger(destName).isTraceEnabled();
    if(traceEnabled) {
      KextLogger traceLogger = this.getProducerLogger(destName);
      String msgId = msg.getJMSMessageID();
      String msgType = msg.getJMSType();
      Date timestamp = new Date(msg.getJMSTimestamp());
      String correlationId = msg.getJMSCorrelationID();
      String msgText = msg.toString();
      traceLogger.trace(decode(-3619, 6177)+this.connectionName+decode(-3671, 31884)+msgId+decode(-3614, -14787)+msgType+decode(-3677, 26821)+timestamp+decode(-3594, -9849)+destName+decode(-3617, 4284)+destType+decode(-3649, 10376)+correlationId+decode(-3605, 13328)+msgText);
    }

    KextLogger infoLogger = this.getProducerLogger(destName);
    infoLogger.info(decode(-3619, 6177)+this.connectionName+decode(-3643, 9700)+newProducer.destinationName+decode(-3617, 4284)+destType+decode(-3592, -10881));
    this.onSend(msg);
  }

  public void scheduleSubscribe(String subKey) {
    this.multiplexer.execute(this, new SubscribeTask(this, subKey));
  }

  /**
   * Caches the queue under its provider-assigned name so that getQueue later resolves that name to
   * this object, both for subscriptions and for reply-to headers.
   */
  final TemporaryQueue createTemporaryQueue() throws JMSException, JmsExtenderException, ExtenderException {
    Session jmsSession = this.getSession();
    KextLogger logger = this.getContainerLogger();
    logger.debug(decode(-3619, 6177)+this.connectionName+decode(-3670, -29947));
    TemporaryQueue tempQueue = jmsSession.createTemporaryQueue();
    this.tempQueues.put(tempQueue.getQueueName(), tempQueue);
    KextLogger infoLogger = this.getContainerLogger();
    String queueName = tempQueue.getQueueName();
    infoLogger.info(decode(-3619, 6177)+this.connectionName+decode(-3600, -14234)+queueName);
    return tempQueue;
  }

  public void scheduleCreateTemporaryQueue(String queueName) {
    this.multiplexer.execute(this, new CreateTemporaryQueueTask(this, queueName));
  }

  /**
   * Removing from the cache first means an unknown or already deleted name does nothing, and the
   * queue is deleted on the provider only once.
   */
  final void deleteTemporaryQueue(String queueName) throws JMSException {
    TemporaryQueue queue = this.tempQueues.remove(queueName);
    if(queue != null) {
      KextLogger logger = this.getContainerLogger();
      logger.debug(decode(-3619, 6177)+this.connectionName+decode(-3646, 8856)+queueName+decode(-3593, 9312));
      queue.delete();
      KextLogger infoLogger = this.getContainerLogger();
      infoLogger.info(decode(-3619, 6177)+this.connectionName+decode(-3652, -31969)+queueName+decode(-3707, -28946));
    }
  }

  public void scheduleCreateTemporaryTopic(String queueName) {
    this.multiplexer.execute(this, new CreateTemporaryTopicTask(this, queueName));
  }

  /**
   * Refused with TEMP_TOPIC_NOT_AVAILABLE only when topic session sharing is on, the provider's
   * pool has more than one connection, and the locator's temp-topic option is not enabled; if any
   * one of these fails, the topic is created.
   */
  final TemporaryTopic createTemporaryTopic() throws JMSException, JmsExtenderException, ExtenderException {
    boolean topicSessionSharing = this.provider.getTopicSessionSharing();
    boolean pooledConnections = this.provider.getConnectionPool().size() > 1;
    boolean authenticated = !this.destinationLocator.getTempTopicOption().isEnabled();

    if(topicSessionSharing && pooledConnections && authenticated) {
      throw new JmsExtenderException(JmsExtenderErrorCode.TEMP_TOPIC_NOT_AVAILABLE);
    }

    Session jmsSession = this.getSession();
    KextLogger logger = this.getContainerLogger();
    logger.debug(decode(-3619, 6177)+this.connectionName+decode(-3590, -19820));
    TemporaryTopic tempTopic = jmsSession.createTemporaryTopic();
    // Stored under the provider-assigned topic name so that getTopic resolves it by name later.
    this.tempTopics.put(tempTopic.getTopicName(), tempTopic);
    KextLogger infoLogger = this.getContainerLogger();
    String topicName = tempTopic.getTopicName();
    infoLogger.info(decode(-3619, 6177)+this.connectionName+decode(-3597, -24511)+topicName);
    return tempTopic;
  }

  public void scheduleDeleteTemporaryTopic(String topicName) {
    this.multiplexer.execute(this, new DeleteTemporaryTopicTask(this, topicName));
  }

  /**
   * Unknown names are ignored, and the cache entry goes before the provider-side delete.
   */
  final void deleteTemporaryTopic(String topicName) throws JMSException {
    TemporaryTopic topic = this.tempTopics.remove(topicName);
    if(topic != null) {
      KextLogger logger = this.getContainerLogger();
      logger.debug(decode(-3619, 6177)+this.connectionName+decode(-3591, -26611)+topicName+decode(-3593, 9312));
      topic.delete();
      KextLogger infoLogger = this.getContainerLogger();
      infoLogger.info(decode(-3619, 6177)+this.connectionName+decode(-3609, 25703)+topicName+decode(-3621, -13062));
    }
  }

  @Override
  public void onDisconnect() {
    // With no current connection there is nothing to tear down, so the event is ignored.
    if(this.connection == null) {
      return;
    }

    // Handling runs on its own named thread, so the listener callback returns at once.
    DisconnectEventTask eventThread = new DisconnectEventTask(this);
    (new Thread(eventThread, decode(-3619, 6177)+this.connectionName+decode(-3604, 25520))).start();
  }

  @Override
  public void onConnect(Connection openedConnection) {
    // Reference comparison: only a reconnect of the exact connection this handler holds triggers
    // the connect handling.
    if(this.connection != openedConnection) {
      return;
    }

    ConnectEventTask eventThread = new ConnectEventTask(this);
    (new Thread(eventThread, decode(-3619, 6177)+this.connectionName+decode(-3607, 3679))).start();
  }

  /**
   * Opens the connection and session lazily on first use under the handler's monitor, the same
   * lock used by closeAndReset and resubscribeAll. Later calls return the volatile field without
   * locking.
   */
  private Session getSession() throws JMSException, JmsExtenderException, ExtenderException {
    if(this.session == null) {
      synchronized(this) {
        // Example: a user set, the pool option enabled and a pool size of 0 gives a dedicated
        // connection; a null user always takes the pooled path.
        boolean authenticated = this.destinationLocator.getPoolOption().isEnabled();
        // Without a user, or with a usable pool, the connection is taken from the pool.
        boolean anonymousPooled = this.user == null || (authenticated && this.destinationLocator.getPoolSize() > 0 && this.destinationLocator.getPool() != null);

        if(anonymousPooled) {
          KextLogger logger = this.getContainerLogger();
          logger.debug(decode(-3619, 6177)+this.connectionName+decode(-3651, -7004));
          this.connection = this.destinationLocator.getPooledConnection(this.adapterName, this.destinationLocator.getConnectionFactory());
          if(this.connection == null) {
            throw new JmsExtenderException(JmsExtenderErrorCode.CONNECTION_NOT_AVAILABLE);
          }

          // A pooled connection is marked as not owned, and the handler listens for connect and
          // disconnect events through the locator.
          this.reconnecting = false;
          this.destinationLocator.addConnectionListener(this);
          KextLogger infoLogger = this.getContainerLogger();
          infoLogger.info(decode(-3619, 6177)+this.connectionName+decode(-3653, 15588));
        } else {
          KextLogger logger = this.getContainerLogger();
          logger.debug(decode(-3619, 6177)+this.connectionName+decode(-3631, 6934)+this.user+decode(-3593, 9312));
          // The dedicated connection is created with this handler passed in, and reconnecting
          // marks it so that closeAndReset caches it instead of releasing it to the pool.
          this.connection = this.destinationLocator.createConnection(this.adapterName, this.connectionName, this.user, this, this.destinationLocator.getConnectionFactory());
          if(this.connection == null) {
            throw new JmsExtenderException(JmsExtenderErrorCode.CONNECTION_NOT_AVAILABLE);
          }

          this.reconnecting = true;
          logger = this.getContainerLogger();
          logger.info(decode(-3619, 6177)+this.connectionName+decode(-3602, -5438)+this.user+decode(-3642, 23832));
        }

        KextLogger logger = this.getContainerLogger();
        logger.debug(decode(-3619, 6177)+this.connectionName+decode(-3673, -19592));
        // The transacted flag and acknowledge mode come from the subclass. beginConsumer below is
        // paired with endConsumer in closeAndReset.
        this.session = this.connection.createSession(this.isTransacted(), this.getAcknowledgeMode());
        logger = this.getContainerLogger();
        logger.info(decode(-3619, 6177)+this.connectionName+decode(-3589, -19916));
        this.statsCollector.beginConsumer();
      }
    }

    return this.session;
  }

  /**
   * Three independent steps under the monitor: close the session if any, optionally drop the
   * cached subscriptions and producers, then keep, forget or hand back the connection. The mapping
   * from enum constants to cases comes from EnumSwitchMaps.
   */
  void closeAndReset(ClosedEntityType closedEntityType, ClosedEntityAction closedEntityAction) throws ExtenderException {
    synchronized(this) {
      if(this.session != null) {
        KextLogger logger = this.getContainerLogger();
        logger.debug(decode(-3619, 6177)+this.connectionName+decode(-3624, 1181));
        try {
          // A JMSException on close is ignored so that the reset still completes. Under JMS,
          // closing a session also closes its consumers and producers.
          this.session.close();
        } catch(JMSException e) {
          // the session is dropped anyway
        }

        this.session = null;
        // resetState runs only when a session existed, after the field is cleared and before the
        // statistics are updated.
        this.resetState();
        logger = this.getContainerLogger();
        logger.info(decode(-3619, 6177)+this.connectionName+decode(-3680, -19961));
        this.statsCollector.endConsumer();
      }

      switch(EnumSwitchMaps.closedEntityTypes[closedEntityType.ordinal()]) {
        case 1: {
          break;
        }
        case 2: {
          // Counts are taken before clearing so that the statistics are lowered by the number of
          // entries dropped, including a zero count when the maps are empty.
          int sz = this.subscriptions.size();
          if(sz > 0) {
            KextLogger logger = this.getContainerLogger();
            logger.debug(decode(-3619, 6177)+this.connectionName+decode(-3666, 3889)+sz+decode(-3634, -4942));
          }

          this.subscriptions.clear();
          if(sz > 0) {
            KextLogger logger = this.getContainerLogger();
            logger.info(decode(-3619, 6177)+this.connectionName+decode(-3586, 9879)+sz+decode(-3669, -31631));
          }

          this.statsCollector.finishRequests(sz);
          int producerCount = this.producers.size();
          if(producerCount > 0) {
            KextLogger logger = this.getContainerLogger();
            logger.debug(decode(-3619, 6177)+this.connectionName+decode(-3645, -30168)+producerCount+decode(-3608, 6779));
          }

          this.producers.clear();
          if(producerCount > 0) {
            KextLogger logger = this.getContainerLogger();
            logger.info(decode(-3619, 6177)+this.connectionName+decode(-3660, -7158)+producerCount+decode(-3599, -19796));
          }

          this.statsCollector.endSessions(producerCount);
          break;
        }
        default: {
          break;
        }
      }

      switch(EnumSwitchMaps.closedEntityActions[closedEntityAction.ordinal()]) {
        case 1: {
          break;
        }
        case 2: {
          // Forgets the connection without releasing or caching it.
          this.connection = null;
          break;
        }
        case 3: {
          // A dedicated connection is handed to the locator's cache, while a pooled one is
          // released back to the pool; in both cases the field is cleared afterwards.
          if(this.connection != null) {
            if(this.reconnecting) {
              KextLogger logger = this.getContainerLogger();
              logger.debug(decode(-3619, 6177)+this.connectionName+decode(-3708, 30153));
              this.destinationLocator.cacheConnection(this.adapterName, this);
              KextLogger infoLogger = this.getContainerLogger();
              infoLogger.info(decode(-3619, 6177)+this.connectionName+decode(-3661, 10270));
            } else {
              this.destinationLocator.releaseConnection(this);
            }
            this.connection = null;
          }
          break;
        }
        default: {
          break;
        }
      }
    }
  }

  /**
   * Acts only when no session is open, as after closeAndReset. It empties the map, then adds each
   * old subscription again through addSubscription, which opens a new connection and session on
   * the first entry.
   */
  final void resubscribeAll() throws ExtenderException {
    synchronized(this) {
      if(this.session == null) {
        int sz = this.subscriptions.size();
        if(sz > 0) {
          KextLogger logger = this.getContainerLogger();
          logger.debug(decode(-3619, 6177)+this.connectionName+decode(-3655, -18720)+sz+decode(-3641, -3916));
        }

        // The snapshot must be taken before clear, because addSubscription ignores keys already
        // present in the map.
        LinkedList<Subscription> oldSubscrs = new LinkedList<>();
        oldSubscrs.addAll(this.subscriptions.values());
        this.subscriptions.clear();
        if(sz > 0) {
          KextLogger logger = this.getContainerLogger();
          logger.info(decode(-3619, 6177)+this.connectionName+decode(-3660, -7158)+sz+decode(-3625, 16053));
        }

        this.statsCollector.finishRequests(sz);
        if(sz > 0) {
          KextLogger logger = this.getContainerLogger();
          logger.debug(decode(-3619, 6177)+this.connectionName+decode(-3627, -13334)+sz+decode(-3641, -3916));
        }

        // Failures are isolated per subscription. A failed entry is logged and not re-added, so it
        // is gone from the map, and the loop goes on with the rest.
        for(Subscription subscr : oldSubscrs) {
          String subDestName = null;
          try {
            subDestName = subscr.destinationName;
            this.addSubscription(subscr.destinationType, subDestName, subscr.subscriptionName, subscr.selector, subscr.durable, subscr.noLocal, subscr.shared, subscr.itemHandle);
          } catch(JMSException e) {
            // The recovery check only chooses which decoded outcome text goes into the soft-error
            // log; it does not change what happens to the subscription.
            boolean noRecover = JmsExtenderUtils.isRecoveryDisabled(this.provider, this.adapterName, this.password, e);
            KextLogger logger = this.getConsumerLogger(subDestName);
            String outcome = noRecover ? decode(-3639, 18516) : decode(-3611, 1871);
            logger.softError(decode(-3619, 6177)+this.connectionName+decode(-3620, 26375)+subscr.destinationName+decode(-3664, -1627)+subscr.destinationType+decode(-3648, -22274)+outcome, e);
          } catch(JmsExtenderException e) {
            boolean noRecover = JmsExtenderUtils.isRecoveryDisabled(this.provider, this.adapterName, this.password, e);
            KextLogger logger = this.getConsumerLogger(subDestName);
            String outcome = noRecover ? decode(-3637, 28491) : decode(-3632, 15970);
            logger.softError(decode(-3619, 6177)+this.connectionName+decode(-3668, 6311)+subscr.destinationName+decode(-3617, 4284)+subscr.destinationType+decode(-3606, -24909)+outcome, e);
          } catch(ExtenderException e) {
            // skipped without logging
          }
        }

        if(sz > 0) {
          KextLogger logger = this.getContainerLogger();
          logger.info(decode(-3619, 6177)+this.connectionName+decode(-3660, -7158)+sz+decode(-3679, 23721));
        }

        int producerCount = this.producers.size();
        if(producerCount > 0) {
          KextLogger logger = this.getContainerLogger();
          logger.debug(decode(-3619, 6177)+this.connectionName+decode(-3645, -30168)+producerCount+decode(-3674, 5041));
        }

        // Producers are not rebuilt here; publish recreates each one lazily on its next send to
        // the same key.
        this.producers.clear();
        if(producerCount > 0) {
          KextLogger logger = this.getContainerLogger();
          logger.info(decode(-3619, 6177)+this.connectionName+decode(-3660, -7158)+producerCount+decode(-3647, 21286));
        }

        this.statsCollector.endSessions(producerCount);
      }
    }
  }

  /**
   * Retries up to 10 times, 50 ms apart, to obtain the dispatcher.
   *
   * @return the dispatcher, or null if none became available
   */
  final OutcomeDispatcher getOutcomeDispatcher() {
    // Worst case is ten lookups and ten 50 ms sleeps, about 500 ms. Example: a dispatcher that
    // appears on the third lookup is returned after two sleeps, about 100 ms.
    int retries = 10;
    while(retries-- > 0) {
      OutcomeDispatcher disp = this.provider.getOutcomeDispatcher(this.adapterName, false);
      if(disp != null) {
        return disp;
      }

      KextLogger logger = this.getContainerLogger();
      logger.warn(decode(-3619, 6177)+this.connectionName+decode(-3628, -4352));
      // An interrupt is swallowed, which clears the thread's interrupt status, and the retries
      // continue.
      try {
        TimeUnit.MILLISECONDS.sleep(50L);
      } catch(InterruptedException e) {
        // keep retrying
      }
    }

    return null;
  }

  /**
   * Maps an index to a table slot, decodes that slot's text once using a per-call key, and caches
   * the interned result for later calls.
   */
  private static String decode(int index, int key) {
    // The index is XORed with a fixed constant and kept to 16 bits. The result must fall within
    // the 98 slots, or the array access throws.
    int slot = (index ^ 0xfffff1e4) & 0xffff;
    // A slot with no encoded entry yields an empty string and is never cached.
    if(ENCODED_STRINGS[slot] == null) return "";
    if(DECODED_STRINGS[slot] == null) {
      char[] chars = ENCODED_STRINGS[slot].toCharArray();
      int seed;
      // The low byte of the first encoded character selects a seed from a fixed table of 256
      // entries, and byte 255 falls to the default branch.
      switch(chars[0] & 0xff) {
        case 0: seed = 162; break;
        case 1: seed = 177; break;
        case 2: seed = 150; break;
        case 3: seed = 180; break;
        case 4: seed = 242; break;
        case 5: seed = 2; break;
        case 6: seed = 133; break;
        case 7: seed = 224; break;
        case 8: seed = 148; break;
        case 9: seed = 128; break;
        case 10: seed = 77; break;
        case 11: seed = 86; break;
        case 12: seed = 12; break;
        case 13: seed = 164; break;
        case 14: seed = 96; break;
        case 15: seed = 144; break;
        case 16: seed = 13; break;
        case 17: seed = 97; break;
        case 18: seed = 195; break;
        case 19: seed = 153; break;
        case 20: seed = 76; break;
        case 21: seed = 173; break;
        case 22: seed = 65; break;
        case 23: seed = 63; break;
        case 24: seed = 222; break;
        case 25: seed = 19; break;
        case 26: seed = 143; break;
        case 27: seed = 26; break;
        case 28: seed = 39; break;
        case 29: seed = 120; break;
        case 30: seed = 186; break;
        case 31: seed = 166; break;
        case 32: seed = 8; break;
        case 33: seed = 87; break;
        case 34: seed = 125; break;
        case 35: seed = 43; break;
        case 36: seed = 188; break;
        case 37: seed = 131; break;
        case 38: seed = 29; break;
        case 39: seed = 249; break;
        case 40: seed = 109; break;
        case 41: seed = 101; break;
        case 42: seed = 3; break;
        case 43: seed = 182; break;
        case 44: seed = 119; break;
        case 45: seed = 215; break;
        case 46: seed = 181; break;
        case 47: seed = 130; break;
        case 48: seed = 56; break;
        case 49: seed = 244; break;
        case 50: seed = 53; break;
        case 51: seed = 132; break;
        case 52: seed = 237; break;
        case 53: seed = 210; break;
        case 54: seed = 42; break;
        case 55: seed = 78; break;
        case 56: seed = 234; break;
        case 57: seed = 123; break;
        case 58: seed = 149; break;
        case 59: seed = 165; break;
        case 60: seed = 1; break;
        case 61: seed = 73; break;
        case 62: seed = 236; break;
        case 63: seed = 18; break;
        case 64: seed = 92; break;
        case 65: seed = 240; break;
        case 66: seed = 189; break;
        case 67: seed = 248; break;
        case 68: seed = 231; break;
        case 69: seed = 30; break;
        case 70: seed = 202; break;
        case 71: seed = 83; break;
        case 72: seed = 140; break;
        case 73: seed = 91; break;
        case 74: seed = 137; break;
        case 75: seed = 208; break;
        case 76: seed = 25; break;
        case 77: seed = 35; break;
        case 78: seed = 232; break;
        case 79: seed = 155; break;
        case 80: seed = 5; break;
        case 81: seed = 51; break;
        case 82: seed = 112; break;
        case 83: seed = 200; break;
        case 84: seed = 82; break;
        case 85: seed = 152; break;
        case 86: seed = 124; break;
        case 87: seed = 225; break;
        case 88: seed = 121; break;
        case 89: seed = 89; break;
        case 90: seed = 247; break;
        case 91: seed = 227; break;
        case 92: seed = 151; break;
        case 93: seed = 136; break;
        case 94: seed = 187; break;
        case 95: seed = 142; break;
        case 96: seed = 108; break;
        case 97: seed = 229; break;
        case 98: seed = 59; break;
        case 99: seed = 70; break;
        case 100: seed = 190; break;
        case 101: seed = 47; break;
        case 102: seed = 54; break;
        case 103: seed = 94; break;
        case 104: seed = 204; break;
        case 105: seed = 106; break;
        case 106: seed = 37; break;
        case 107: seed = 117; break;
        case 108: seed = 85; break;
        case 109: seed = 49; break;
        case 110: seed = 241; break;
        case 111: seed = 38; break;
        case 112: seed = 44; break;
        case 113: seed = 74; break;
        case 114: seed = 20; break;
        case 115: seed = 107; break;
        case 116: seed = 191; break;
        case 117: seed = 169; break;
        case 118: seed = 14; break;
        case 119: seed = 228; break;
        case 120: seed = 84; break;
        case 121: seed = 192; break;
        case 122: seed = 171; break;
        case 123: seed = 113; break;
        case 124: seed = 253; break;
        case 125: seed = 201; break;
        case 126: seed = 33; break;
        case 127: seed = 115; break;
        case 128: seed = 17; break;
        case 129: seed = 79; break;
        case 130: seed = 212; break;
        case 131: seed = 58; break;
        case 132: seed = 197; break;
        case 133: seed = 158; break;
        case 134: seed = 67; break;
        case 135: seed = 163; break;
        case 136: seed = 61; break;
        case 137: seed = 221; break;
        case 138: seed = 174; break;
        case 139: seed = 0; break;
        case 140: seed = 122; break;
        case 141: seed = 157; break;
        case 142: seed = 179; break;
        case 143: seed = 141; break;
        case 144: seed = 138; break;
        case 145: seed = 95; break;
        case 146: seed = 21; break;
        case 147: seed = 167; break;
        case 148: seed = 104; break;
        case 149: seed = 36; break;
        case 150: seed = 252; break;
        case 151: seed = 176; break;
        case 152: seed = 243; break;
        case 153: seed = 4; break;
        case 154: seed = 15; break;
        case 155: seed = 235; break;
        case 156: seed = 178; break;
        case 157: seed = 52; break;
        case 158: seed = 40; break;
        case 159: seed = 22; break;
        case 160: seed = 207; break;
        case 161: seed = 31; break;
        case 162: seed = 126; break;
        case 163: seed = 10; break;
        case 164: seed = 139; break;
        case 165: seed = 129; break;
        case 166: seed = 72; break;
        case 167: seed = 99; break;
        case 168: seed = 62; break;
        case 169: seed = 185; break;
        case 170: seed = 64; break;
        case 171: seed = 41; break;
        case 172: seed = 111; break;
        case 173: seed = 57; break;
        case 174: seed = 170; break;
        case 175: seed = 196; break;
        case 176: seed = 220; break;
        case 177: seed = 246; break;
        case 178: seed = 205; break;
        case 179: seed = 230; break;
        case 180: seed = 213; break;
        case 181: seed = 118; break;
        case 182: seed = 116; break;
        case 183: seed = 172; break;
        case 184: seed = 50; break;
        case 185: seed = 7; break;
        case 186: seed = 48; break;
        case 187: seed = 69; break;
        case 188: seed = 100; break;
        case 189: seed = 90; break;
        case 190: seed = 98; break;
        case 191: seed = 71; break;
        case 192: seed = 46; break;
        case 193: seed = 24; break;
        case 194: seed = 147; break;
        case 195: seed = 135; break;
        case 196: seed = 226; break;
        case 197: seed = 219; break;
        case 198: seed = 154; break;
        case 199: seed = 105; break;
        case 200: seed = 134; break;
        case 201: seed = 206; break;
        case 202: seed = 145; break;
        case 203: seed = 239; break;
        case 204: seed = 80; break;
        case 205: seed = 9; break;
        case 206: seed = 216; break;
        case 207: seed = 211; break;
        case 208: seed = 193; break;
        case 209: seed = 34; break;
        case 210: seed = 168; break;
        case 211: seed = 175; break;
        case 212: seed = 161; break;
        case 213: seed = 223; break;
        case 214: seed = 233; break;
        case 215: seed = 245; break;
        case 216: seed = 194; break;
        case 217: seed = 127; break;
        case 218: seed = 183; break;
        case 219: seed = 146; break;
        case 220: seed = 75; break;
        case 221: seed = 103; break;
        case 222: seed = 23; break;
        case 223: seed = 255; break;
        case 224: seed = 198; break;
        case 225: seed = 254; break;
        case 226: seed = 28; break;
        case 227: seed = 160; break;
        case 228: seed = 159; break;
        case 229: seed = 81; break;
        case 230: seed = 16; break;
        case 231: seed = 32; break;
        case 232: seed = 66; break;
        case 233: seed = 11; break;
        case 234: seed = 250; break;
        case 235: seed = 199; break;
        case 236: seed = 27; break;
        case 237: seed = 88; break;
        case 238: seed = 238; break;
        case 239: seed = 214; break;
        case 240: seed = 218; break;
        case 241: seed = 251; break;
        case 242: seed = 102; break;
        case 243: seed = 184; break;
        case 244: seed = 55; break;
        case 245: seed = 156; break;
        case 246: seed = 6; break;
        case 247: seed = 217; break;
        case 248: seed = 209; break;
        case 249: seed = 45; break;
        case 250: seed = 110; break;
        case 251: seed = 93; break;
        case 252: seed = 203; break;
        case 253: seed = 60; break;
        case 254: seed = 114; break;
        default: seed = 68; break;
      }
      // The low and high bytes of the key, each minus the seed and wrapped into 0..255, start two
      // separate masks. Example: a key byte of 10 and a seed of 20 give 10 - 20 + 256 = 246.
      int evenMask = (key & 0xff) - seed;
      if(evenMask < 0) {
        evenMask += 256;
      }
      int oddMask = ((key & 0xffff) >>> 8) - seed;
      if(oddMask < 0) {
        oddMask += 256;
      }
      // Even and odd positions keep separate running masks. After each character, its mask is
      // rotated right by 3 within 8 bits and XORed with the just-decoded character, so each output
      // depends on earlier ones of the same parity. Example: a mask of 1 rotates to 32.
      for(int pos = 0; pos < chars.length; pos++) {
        if(pos % 2 == 0) {
          chars[pos] = (char)(chars[pos] ^ evenMask);
          evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[pos]) & 0xff;
        } else {
          chars[pos] = (char)(chars[pos] ^ oddMask);
          oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[pos]) & 0xff;
        }
      }
      // Interned and cached, so later calls for this slot skip the work; two threads racing on the
      // same slot compute the same text.
      DECODED_STRINGS[slot] = new String(chars).intern();
    }
    return DECODED_STRINGS[slot];
  }
}
