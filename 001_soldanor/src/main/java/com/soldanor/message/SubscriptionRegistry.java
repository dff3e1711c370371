/*
 * Keeps one ItemState per item name and counts subscribers on it, so that a shared ItemSession
 * lives while anyone uses it and is closed after the last user leaves. createSubscription adds an
 * entry; subscribe and peekSubscription hand out its session; the unsubscribe methods lower the
 * count through release. When the count reaches zero, release schedules a delayed LatencyCallback
 * that carries the entry's generation. close removes the entry only if that generation is still
 * current. Each ItemState is locked while its refCount, generation or counters change. activate
 * waits for the session to become ready, notifies the requester and may schedule a RetryTask.
 */
package com.soldanor.message;

import com.soldanor.diagnostics.log.EventLogger;
import com.soldanor.diagnostics.log.Logger2;
import com.soldanor.diagnostics.log.TraceSession;
import com.soldanor.diagnostics.log.TraceSessionFactory;
import com.soldanor.init.LogLevel;
import com.soldanor.init.Logger;
import com.soldanor.interfaces.metadata.CreditsException;
import com.soldanor.interfaces.metadata.NotificationException;
import com.soldanor.metrics.MBeanLocator;
import com.soldanor.registry.SingletonHolder;
import com.soldanor.registry.events.EventListener;
import com.soldanor.map.AbstractResponseBase;
import com.soldanor.registry.map.ActivationException;
import com.soldanor.map.ClientSettings;
import com.soldanor.map.ItemUpdate;
import com.soldanor.session.ItemFactory;
import com.soldanor.session.Scheduler;
import com.soldanor.session.SubscriptionException;
import com.soldanor.session.client.StatusFilters;
import com.soldanor.h.subscription.Notification;
import com.soldanor.session.scheduling.ItemSession;
import com.soldanor.session.scheduling.RequestStatus;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One registry is shared through getInstance, but the public constructor also lets callers build
 * separate registries, and each one registers its own CleanupListener.
 */
public class SubscriptionRegistry
{
  /**
   * Maps item name to state; the map itself is concurrent, but the refCount and generation on each
   * ItemState are only changed while holding that ItemState's monitor. refCount -1 marks an entry
   * being closed or refreshed.
   */
  private final ConcurrentHashMap<String, ItemState> subscriptions;
  /**
   * Runs in each instance's field initializer, so it reads the static config, which the static
   * block has already assigned by the time any instance can be constructed.
   */
  private final ItemFactory itemFactory = new ItemFactory(SubscriptionRegistry.config.itemFactorySettings, SubscriptionRegistry.config.itemFactoryOptions);
  private static final TraceSessionFactory sessionFactory;
  private static final Logger logger;
  private static final Logger traceLogger;
  private static final EventLogger notifier;
  public static final ServerConfig config;
  /**
   * Set lazily by the synchronized getInstance and never reset here.
   */
  private static SubscriptionRegistry instance;
  /**
   * Indexed by the value decode computes from its id argument; 53 slots, the same length as
   * decodedStrings.
   */
  private static final String[] encodedStrings;
  /**
   * Per-slot cache filled on first use by decode, so each slot is computed at most once per write.
   */
  private static final String[] decodedStrings;
  
  // builds the table of encoded strings read by decode()
  static {
    String[] strings = new String[53];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char chunkLength = '\b';
    int position = -1;
    int key = 32;
    boolean lastPart = false;
    // Reads the data as chunks, each preceded by a char giving its length; the first chunk's
    // length is fixed at 8 and the position starts at -1 so the increment lands on index 0.
    while (dataLength > 0) {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      int i = 0;
      do {
        int mask;
        // The mask cycles over seven fixed values by character index within the chunk and is
        // combined with the segment key.
        switch (i % 7) {
        case 0: 
          mask = 72;
          break;
        case 1: 
          mask = 116;
          break;
        case 2: 
          mask = 100;
          break;
        case 3: 
          mask = 26;
          break;
        case 4: 
          mask = 14;
          break;
        case 5: 
          mask = 53;
          break;
        default: 
          mask = 61;
          break;
        }
        // For example, with key 32 the character at index 3 is XORed with 32 ^ 26 = 58.
        chars[i] = (char) (chars[i] ^ (key ^ mask));
      } while (++i < chars.length);
      strings[count++] = new String(chars).intern();
      // Moves past the chunk; the char found there is the next chunk's length, and the increment
      // at the top of the loop steps over it.
      position += chunkLength;
      if (position < dataLength) {
        chunkLength = data.charAt(position);
        continue;
      }
      // Only two segments exist: after the second one (key 89, first chunk length 44) the loop
      // stops.
      if (lastPart) {
        break;
      }
      data = "";
      dataLength = data.length();
      chunkLength = ',';
      position = -1;
      key = 89;
      lastPart = true;
    }
    // The tables must be assigned before the decode calls below, because decode reads both arrays.
    encodedStrings = strings;
    decodedStrings = new String[53];
    sessionFactory = TraceSession.getFactory(decode(13195, -84));
    logger = Logger.getLogger(decode(13227, -26921));
    traceLogger = Logger.getLogger(decode(13203, 6365));
    notifier = Logger2.getEventLogger(decode(13191, -2002));
    // config is assigned last; itemFactory, built per instance, reads it, so no instance may be
    // created from inside this block.
    config = SingletonHolder.getInstance(ServerConfig.class);
  }
  
  /**
   * The message is only concatenated when debug logging is enabled, keeping the frequent per-item
   * calls cheap otherwise.
   */
  private static final void log(String key, String message)
  {
    if (logger.isDebugEnabled()) {
      logger.debug(decode(13222, -5300) + key + " " + message);
    }
  }
  
  static Logger getTraceLogger()
  {
    return traceLogger;
  }
  
  /**
   * Gives other code in the package a way to reach the private close on a given registry, passing
   * through the generation that was captured when the release was scheduled.
   */
  static void closeFor(SubscriptionRegistry instance, String key, int hashCode, long maxDelay, RequestStatus f)
    throws ActivationException
  {
    instance.close(key, hashCode, maxDelay, f);
  }

  static void logEvent(String key, String message) {
    log(key, message);
  }
  
  /**
   * The map is assigned before the CleanupListener receives this, so the listener never sees a
   * registry with no map.
   */
  public SubscriptionRegistry()
  {
    this.subscriptions = new ConcurrentHashMap<>();
    
    MBeanLocator.register(new CleanupListener(this));
  }
  
  /**
   * Synchronized so that two threads calling it at the same time for the first time cannot both
   * create an instance.
   */
  public static synchronized SubscriptionRegistry getInstance()
  {
    if (instance == null) {
      instance = new SubscriptionRegistry();
    }
    
    return instance;
  }
  
  /**
   * On a duplicate name the earlier ItemState is put back, and IllegalArgumentException is thrown,
   * so the first entry for a name wins.
   */
  private void put(String key, ItemState value) { ItemState k = this.subscriptions.put(key, value);
    
    if (k != null)
    {
      this.subscriptions.put(key, k);
      throw new IllegalArgumentException(decode(13194, -25887));
    }
  }
  
  private ItemState find(String key)
  {
    return this.subscriptions.get(key);
  }
  
  /**
   * The entry is expected to exist; the assert only checks this when assertions are enabled.
   */
  private ItemState remove(String key)
  {
    ItemState k = this.subscriptions.remove(key);
    
    log(key, decode(13219, -965));
    
    assert (k != null);
    return k;
  }
  

  /**
   * The release must only be scheduled once the count has reached zero. It captures
   * item.generation so that close can later ignore the callback if someone subscribed in between.
   * The run time is absolute: at now = 1000 with delay 5000 the task is due at 6000.
   */
  private void scheduleRelease(String itemName, long delay, ItemState item, RequestStatus f)
  {
    assert (item.refCount == 0);
    
    log(itemName, decode(13209, -23328) + delay + decode(13189, -17994));
    
    LatencyCallback c = new LatencyCallback(this, itemName, item.generation, f);
    
    long now = System.currentTimeMillis();
    long execT = now + delay;
    Scheduler.getInstance().schedule(c, 0L, execT, false);
  }
  
  /**
   * A delay of zero or less releases the session at once instead of scheduling. The delay comes
   * from activate as config.retryDelay - maxDelay, so with retryDelay 3000 and maxDelay 5000 it is
   * -2000 and the session is released immediately.
   */
  private void scheduleRetry(String itemName, ItemSession f, long delay)
  {
    if (delay <= 0L) {
      f.release();
      log(itemName, decode(13196, 16809));
      return;
    }
    
    log(itemName, decode(13218, -5290) + delay + decode(13184, 26025));
    
    RetryTask c = new RetryTask(this, f, itemName);
    
    long now = System.currentTimeMillis();
    long execT = now + delay;
    Scheduler.getInstance().schedule(c, 0L, execT, false);
  }
  
  /**
   * Returns false without waiting when an entry marked -1 is activated without forced, or when the
   * session is already done; otherwise it returns true, even when awaitReady reports not done.
   * Exceptions are rethrown after retry handling.
   */
  private boolean activate(String itemName, ItemState item, long maxDelay, RequestStatus filterInput, boolean forced, boolean concurrent)
    throws ActivationException
  {
    // The lock covers only the state check; awaitReady below runs without it, so subscribe and
    // release on the same item are not blocked while waiting.
    synchronized (item) {
      if ((item.refCount == -1) && (!forced)) {
        log(itemName, decode(13188, -8291));
        return false;
      }
    }
    if (item.session.isDone())
    {
      log(itemName, decode(13216, 5192));
      return false;
    }
    
    log(itemName, decode(13220, 25266));
    assert (itemName.equals(item.session.getItemName()));
    
    try {
      // stays true when the wait fails, so the item is marked ready in that case too
      boolean done = true;
      // If awaitReady throws, the inner catch still logs timing, calls onItemReady and sets the
      // session ready before rethrowing, and the outer catch then schedules the retry, so a
      // failure and a success take the requester through the same notification.
      try {
        done = item.session.awaitReady(filterInput, false, false, concurrent);
      } catch (Throwable failure) {
        if (done) {
          synchronized (item) {
            assert (item.session.isDone());
          }
          // Elapsed milliseconds since the session started; a start of 10000 and a current time of
          // 10250 give 250.
          long delay = System.currentTimeMillis() - item.session.getStartTime();
          // Requests with the IMMEDIATE status filter get no trace record.
          if (!filterInput.is(StatusFilters.IMMEDIATE)) {
            item.session.getTraceSession().record(decode(13187, 1978) + filterInput.requester.getName() + decode(13210, 6687) + filterInput.getDetail() + decode(13214, -22654));
          }
          
          // Uses the session's own logger when it has one; otherwise the notifier's fallback
          // records the same text.
          Logger2 traceLogger = item.session.getTraceSession().getLogger();
          if (traceLogger != null) {
            notifier.log(LogLevel.INFO, decode(13192, -28091) + itemName + decode(13226, 32014) + delay + decode(13205, 22920), traceLogger);
          }
          else {
            notifier.fallback().record(decode(13192, -28091) + itemName + decode(13226, 32014) + delay + decode(13184, 26025));
          }
          
          filterInput.requester.onItemReady(itemName);
          item.session.setReady(true);
        }
        throw failure;
      }
      // Normal path: notification happens only when awaitReady returned true.
      if (done) {
        synchronized (item) {
          assert (item.session.isDone());
        }
        long delay = System.currentTimeMillis() - item.session.getStartTime();
        if (!filterInput.is(StatusFilters.IMMEDIATE)) {
          item.session.getTraceSession().record(decode(13243, 24573) + filterInput.requester.getName() + decode(13200, 31100) + filterInput.getDetail() + decode(13193, -349));
        }
        
        Logger2 traceLogger = item.session.getTraceSession().getLogger();
        if (traceLogger != null) {
          notifier.log(LogLevel.INFO, decode(13224, -1661) + itemName + decode(13213, -9010) + delay + decode(13204, 26358), traceLogger);
        }
        else {
          notifier.fallback().record(decode(13192, -28091) + itemName + decode(13226, 32014) + delay + decode(13184, 26025));
        }
        
        filterInput.requester.onItemReady(itemName);
        item.session.setReady(true);
      }
    } catch (Throwable failure) {
      log(itemName, decode(13244, -17606));
      if (!filterInput.is(StatusFilters.IMMEDIATE)) {
        scheduleRetry(itemName, item.session, config.retryDelay - maxDelay);
      }
      throw failure;
    }
    
    log(itemName, decode(13242, 22465));
    // IMMEDIATE requests end here without scheduling a RetryTask.
    if (filterInput.is(StatusFilters.IMMEDIATE))
    {
      return true;
    }
    scheduleRetry(itemName, item.session, config.retryDelay - maxDelay);
    
    return true;
  }
  
  /**
   * The count must be positive on entry. Reaching zero schedules the release: at once with the
   * session's own status if the session is done, otherwise after maxDelay with the caller's
   * status. The decrement and the scheduling happen under one lock, so a concurrent subscribe sees
   * either the old count or the new generation check.
   */
  private void release(String itemName, ItemState item, RequestStatus f, long maxDelay)
  {
    synchronized (item) {
      assert (item.refCount > 0);
      item.refCount -= 1;
      
      if (item.refCount == 0) { 
        if (item.session.isDone()) {
          scheduleRelease(itemName, 0L, item, item.session.getStatus());
        }
        else
        {
          scheduleRelease(itemName, maxDelay, item, f);
        }
      } else {
        log(itemName, decode(13207, -29934) + item.refCount + "");
      }
    }
  }
  
  /**
   * The item must exist. The configured extra delay is added to the caller's: 1000 extra plus
   * maxDelay 2000 schedules the release 3000 ms after the count hits zero.
   */
  public void unsubscribeAfter(String itemName, long maxDelay, RequestStatus filterInput)
  {
    log(itemName, decode(13198, 9342));
    
    ItemState item = find(itemName);
    
    assert (item != null);
    
    release(itemName, item, filterInput, config.unsubscribeExtraDelay + maxDelay);
  }
  

  /**
   * Releases with no delay, so the release is due as soon as the scheduler runs it.
   */
  public void unsubscribe(String itemName, RequestStatus filterInput)
  {
    log(itemName, decode(13240, -7573));
    
    ItemState item = find(itemName);
    
    assert (item != null);
    
    release(itemName, item, filterInput, 0L);
  }
  
  /**
   * Uses the configured default delay when it is positive; otherwise it behaves like unsubscribe
   * with no delay.
   */
  public void unsubscribeDefault(String itemName, RequestStatus filterInput)
  {
    if (config.defaultUnsubscribeDelay > 0L) {
      log(itemName, decode(13185, -20540));
      
      ItemState item = find(itemName);
      
      assert (item != null);
      
      release(itemName, item, filterInput, config.defaultUnsubscribeDelay);
    }
    else {
      unsubscribe(itemName, filterInput);
    }
  }
  
  /**
   * A missing name returns false instead of throwing. maxDelay is 0 here, so any retry waits the
   * full config.retryDelay.
   */
  public boolean activateIfPresent(String itemName, RequestStatus filterInput, boolean forced, boolean concurrent)
    throws ActivationException
  {
    log(itemName, decode(13199, -29877));
    
    ItemState item = find(itemName);
    if (item == null) {
      log(itemName, decode(13231, -4314));
      return false;
    }
    
    return activate(itemName, item, 0L, filterInput, forced, concurrent);
  }
  
  /**
   * Forces activation even while the entry is marked -1; the boolean result of activateIfPresent
   * is discarded.
   */
  public void refresh(String itemName, RequestStatus filterInput, boolean concurrent) throws ActivationException
  {
    activateIfPresent(itemName, filterInput, true, concurrent);
  }
  
  /**
   * Ignores calls for names no longer present and calls whose generation is stale. Because
   * generation rises only when the count goes from 0 to 1, a match means no one subscribed since
   * the release was scheduled. For example, a release scheduled at generation 4 is dropped if a
   * subscribe has since moved it to 5.
   */
  private void close(String itemName, int hashCode, long maxDelay, RequestStatus f) throws ActivationException
  {
    log(itemName, decode(13225, -26566));
    ItemState result = find(itemName);
    if (result == null) {
      log(itemName, decode(13223, -32213));
      return;
    }
    
    synchronized (result) {
      if (result.generation != hashCode) {
        log(itemName, decode(13228, 5766));
        return;
      }
      
      assert (result.refCount == 0);
      // Marking -1 makes subscribe reject new users with REFRESH_PENDING while the forced
      // activation below runs outside the lock.
      result.refCount = -1;
    }
    
    // The entry is removed whether activation succeeds or throws, so a failing session cannot stay
    // registered.
    try {
      activate(itemName, result, maxDelay, f, true, false);
    } catch (Throwable failure) {
      if (result.session.getTraceSession().isEnabled()) {
        result.session.getTraceSession().trace(decode(13229, 28639));
      }
      remove(itemName);
      throw failure;
    }
    if (result.session.getTraceSession().isEnabled()) {
      result.session.getTraceSession().trace(decode(13201, -15624));
    }
    remove(itemName);
  }
  
  /**
   * A missing name always throws: CREATION_REFUSED only when dynamic items are allowed and the
   * factory refuses, otherwise NOT_FOUND, even if the factory would accept.
   */
  public ItemSession subscribe(String itemName, EventListener eventListener, Logger2 requestLogger)
    throws SubscriptionException
  {
    log(itemName, decode(13186, 10516));
    
    ItemState item = find(itemName);
    if (item == null) {
      if (config.allowDynamicItems) {
        if (!itemFactory.canCreate(itemName, requestLogger)) {
          throw new SubscriptionException(StatusFilters.CREATION_REFUSED.toStatus(), decode(13190, 3568), itemName);
        }
      }
      throw new SubscriptionException(StatusFilters.NOT_FOUND.toStatus(), decode(13221, 32214), itemName);
    }
    
    // The checks, the count change and the listener binding happen under one lock, so a concurrent
    // release or close sees them together.
    synchronized (item) {
      if (item.session.isDone()) {
        throw new SubscriptionException(item.session.getStatus(), decode(13230, -17737), itemName, item.session.getInfo());
      }
      
      if (item.refCount == -1) {
        throw new SubscriptionException(StatusFilters.REFRESH_PENDING.toStatus(), decode(13206, -247), itemName, item.session.getInfo());
      }
      
      // The first subscriber after the count reached zero raises the generation, which makes any
      // close already scheduled for the old generation a no-op.
      if (item.refCount == 0) {
        log(itemName, decode(13217, 14533));
        item.generation += 1;
      } else {
        log(itemName, decode(13211, -2384));
      }
      item.refCount += 1;
      
      eventListener.bind(item.eventSource);
    }
    
    return item.session;
  }
  
  /**
   * Same lookup and failure rules as subscribe, but refCount and generation are left unchanged, so
   * a peek neither keeps the session alive nor cancels a pending close.
   */
  public ItemSession peekSubscription(String itemName, EventListener eventListener, Logger2 requestLogger)
    throws SubscriptionException
  {
    ItemState item = find(itemName);
    if (item == null) {
      if (config.allowDynamicItems) {
        if (!itemFactory.canCreate(itemName, requestLogger)) {
          throw new SubscriptionException(StatusFilters.CREATION_REFUSED.toStatus(), decode(13197, -10371), itemName);
        }
      }
      throw new SubscriptionException(StatusFilters.NOT_FOUND.toStatus(), decode(13215, 10563), itemName);
    }
    
    synchronized (item)
    {
      if (item.session.isDone()) {
        throw new SubscriptionException(item.session.getStatus(), decode(13241, 28488), itemName, item.session.getInfo());
      }
      
      if (item.refCount == -1) {
        // a pending refresh does not prevent peeking
      }
      // A null listener is allowed here, unlike in subscribe, and only returns the session.
      if (eventListener != null) {
        eventListener.bind(item.eventSource);
      }
    }
    return item.session;
  }
  
  /**
   * Uses the metadata's item name when set, otherwise a name from the factory. put throws
   * IllegalArgumentException on a name already registered; the finally block still exits the
   * SessionContext entered for this name.
   */
  public String createSubscription(ItemSession metadata, EventListener eventListener, Map fixedParameters, Logger2 requestLogger)
    throws CreditsException, NotificationException, ItemUpdate, AbstractResponseBase
  {
    String itemName;
    if (metadata.getItemName() != null) {
      itemName = metadata.getItemName();
    } else {
      itemName = itemFactory.newItemName();
    }
    
    log(itemName, decode(13208, 5118));
    
    ClientSettings cfg = metadata.getSettings();
    Notification notificationFilter = metadata.getNotification();
    
    try
    {
      SessionContext.enter(itemName);
      cfg.apply(notificationFilter.getUser(), itemName, fixedParameters);
      
      // The listener is bound before the entry is put into the map, so it is attached by the time
      // other threads can find the name.
      ItemState item = new ItemState(metadata);
      eventListener.bind(item.eventSource);
      
      TraceSession session = sessionFactory.open(itemName, requestLogger);
      
      put(itemName, item);
      if (session.isEnabled()) {
        session.trace(decode(13202, 6007));
      }
      
      log(itemName, decode(13212, -15013));
      
      // The name and trace session are assigned to the metadata only after the entry is
      // registered, so a duplicate name leaves the metadata unassigned.
      metadata.assign(itemName, session);
    } finally {
      SessionContext.exit(itemName);
    }
    
    return itemName;
  }
  
  /**
   * Works on an array snapshot of the map values, so entries added or removed meanwhile do not
   * disturb iteration. Done sessions are skipped, and internal notifications are included only
   * when includeInternal is true.
   */
  public ArrayList<ItemSession> getActiveSessions(boolean includeInternal)
  {
    ItemState[] values = this.subscriptions.values().toArray(new ItemState[0]);
    
    ArrayList<ItemSession> result = new ArrayList<>(values.length);
    
    for (ItemState state : values)
    {
      if (!state.session.isDone())
      {
        if (includeInternal) {
          result.add(state.session);
        }
        else if (!state.session.getNotification().isInternal())
        {
          result.add(state.session);
        }
      }
    }
    return result;
  }
  
  /**
   * Counts every call and returns the running total only when at least interval ms have passed
   * since the last report; the total is not reset. With interval 1000 and lastReport 5000, a call
   * at 5400 returns 0, and a later call at 6000 returns the count and moves lastReport to 6000. A
   * missing key also returns 0.
   */
  public long countIfElapsed(String key, long interval)
  {
    ItemState item = find(key);
    if (item == null) {
      return 0L;
    }
    
    long now = System.currentTimeMillis();
    synchronized (item) {
      item.updateCount += 1L;
      if (now >= item.lastReport + interval) { long dupOfReferenceCounter;
        dupOfReferenceCounter = item.updateCount;
        
        item.lastReport = now;
        
        return dupOfReferenceCounter;
      }
    }
    return 0L;
  }
  
  /**
   * The slot index is id XOR 0x3388 kept to 16 bits, so 13195 gives slot 3. Two 8-bit keys come
   * from the seed's low and high bytes, each reduced by a value chosen by the first character's
   * low byte and wrapped into 0 to 255; for seed -84 the bytes are 172 and 255.
   */
  private static String decode(int id, int seed)
  {
    int cypherKey = (id ^ 0x3388) & 0xFFFF;
    if (encodedStrings[cypherKey] == null) return "";
    if (decodedStrings[cypherKey] == null) {
      char[] tmp = encodedStrings[cypherKey].toCharArray();
      int secret1 = 0;
      switch (tmp[0] & 0xFF) {
      case 0: secret1 = 198; break;
      case 1: secret1 = 0; break;
      case 2: secret1 = 158; break;
      case 3: secret1 = 163; break;
      case 4: secret1 = 133; break;
      case 5: secret1 = 91; break;
      case 6: secret1 = 106; break;
      case 7: secret1 = 182; break;
      case 8: secret1 = 240; break;
      case 9: secret1 = 27; break;
      case 10: secret1 = 99; break;
      case 11: secret1 = 65; break;
      case 12: secret1 = 56; break;
      case 13: secret1 = 206; break;
      case 14: secret1 = 138; break;
      case 15: secret1 = 122; break;
      case 16: secret1 = 192; break;
      case 17: secret1 = 178; break;
      case 18: secret1 = 169; break;
      case 19: secret1 = 219; break;
      case 20: secret1 = 48; break;
      case 21: secret1 = 197; break;
      case 22: secret1 = 101; break;
      case 23: secret1 = 82; break;
      case 24: secret1 = 185; break;
      case 25: secret1 = 25; break;
      case 26: secret1 = 172; break;
      case 27: secret1 = 214; break;
      case 28: secret1 = 200; break;
      case 29: secret1 = 204; break;
      case 30: secret1 = 254; break;
      case 31: secret1 = 89; break;
      case 32: secret1 = 60; break;
      case 33: secret1 = 127; break;
      case 34: secret1 = 102; break;
      case 35: secret1 = 126; break;
      case 36: secret1 = 61; break;
      case 37: secret1 = 15; break;
      case 38: secret1 = 64; break;
      case 39: secret1 = 119; break;
      case 40: secret1 = 28; break;
      case 41: secret1 = 80; break;
      case 42: secret1 = 220; break;
      case 43: secret1 = 151; break;
      case 44: secret1 = 228; break;
      case 45: secret1 = 121; break;
      case 46: secret1 = 17; break;
      case 47: secret1 = 76; break;
      case 48: secret1 = 124; break;
      case 49: secret1 = 107; break;
      case 50: secret1 = 144; break;
      case 51: secret1 = 38; break;
      case 52: secret1 = 87; break;
      case 53: secret1 = 51; break;
      case 54: secret1 = 154; break;
      case 55: secret1 = 142; break;
      case 56: secret1 = 70; break;
      case 57: secret1 = 81; break;
      case 58: secret1 = 131; break;
      case 59: secret1 = 184; break;
      case 60: secret1 = 46; break;
      case 61: secret1 = 255; break;
      case 62: secret1 = 216; break;
      case 63: secret1 = 7; break;
      case 64: secret1 = 238; break;
      case 65: secret1 = 24; break;
      case 66: secret1 = 162; break;
      case 67: secret1 = 188; break;
      case 68: secret1 = 161; break;
      case 69: secret1 = 147; break;
      case 70: secret1 = 73; break;
      case 71: secret1 = 75; break;
      case 72: secret1 = 236; break;
      case 73: secret1 = 218; break;
      case 74: secret1 = 100; break;
      case 75: secret1 = 19; break;
      case 76: secret1 = 244; break;
      case 77: secret1 = 167; break;
      case 78: secret1 = 210; break;
      case 79: secret1 = 137; break;
      case 80: secret1 = 146; break;
      case 81: secret1 = 5; break;
      case 82: secret1 = 72; break;
      case 83: secret1 = 213; break;
      case 84: secret1 = 129; break;
      case 85: secret1 = 34; break;
      case 86: secret1 = 217; break;
      case 87: secret1 = 57; break;
      case 88: secret1 = 132; break;
      case 89: secret1 = 234; break;
      case 90: secret1 = 86; break;
      case 91: secret1 = 175; break;
      case 92: secret1 = 230; break;
      case 93: secret1 = 177; break;
      case 94: secret1 = 30; break;
      case 95: secret1 = 225; break;
      case 96: secret1 = 245; break;
      case 97: secret1 = 6; break;
      case 98: secret1 = 176; break;
      case 99: secret1 = 140; break;
      case 100: secret1 = 223; break;
      case 101: secret1 = 120; break;
      case 102: secret1 = 16; break;
      case 103: secret1 = 88; break;
      case 104: secret1 = 152; break;
      case 105: secret1 = 54; break;
      case 106: secret1 = 55; break;
      case 107: secret1 = 103; break;
      case 108: secret1 = 118; break;
      case 109: secret1 = 186; break;
      case 110: secret1 = 135; break;
      case 111: secret1 = 49; break;
      case 112: secret1 = 59; break;
      case 113: secret1 = 203; break;
      case 114: secret1 = 116; break;
      case 115: secret1 = 168; break;
      case 116: secret1 = 125; break;
      case 117: secret1 = 42; break;
      case 118: secret1 = 50; break;
      case 119: secret1 = 165; break;
      case 120: secret1 = 20; break;
      case 121: secret1 = 243; break;
      case 122: secret1 = 123; break;
      case 123: secret1 = 111; break;
      case 124: secret1 = 90; break;
      case 125: secret1 = 224; break;
      case 126: secret1 = 187; break;
      case 127: secret1 = 69; break;
      case 128: secret1 = 155; break;
      case 129: secret1 = 41; break;
      case 130: secret1 = 160; break;
      case 131: secret1 = 92; break;
      case 132: secret1 = 252; break;
      case 133: secret1 = 1; break;
      case 134: secret1 = 37; break;
      case 135: secret1 = 166; break;
      case 136: secret1 = 115; break;
      case 137: secret1 = 164; break;
      case 138: secret1 = 239; break;
      case 139: secret1 = 47; break;
      case 140: secret1 = 112; break;
      case 141: secret1 = 58; break;
      case 142: secret1 = 171; break;
      case 143: secret1 = 71; break;
      case 144: secret1 = 85; break;
      case 145: secret1 = 13; break;
      case 146: secret1 = 181; break;
      case 147: secret1 = 250; break;
      case 148: secret1 = 9; break;
      case 149: secret1 = 194; break;
      case 150: secret1 = 22; break;
      case 151: secret1 = 134; break;
      case 152: secret1 = 113; break;
      case 153: secret1 = 77; break;
      case 154: secret1 = 221; break;
      case 155: secret1 = 62; break;
      case 156: secret1 = 2; break;
      case 157: secret1 = 93; break;
      case 158: secret1 = 32; break;
      case 159: secret1 = 10; break;
      case 160: secret1 = 205; break;
      case 161: secret1 = 79; break;
      case 162: secret1 = 145; break;
      case 163: secret1 = 229; break;
      case 164: secret1 = 235; break;
      case 165: secret1 = 199; break;
      case 166: secret1 = 68; break;
      case 167: secret1 = 95; break;
      case 168: secret1 = 180; break;
      case 169: secret1 = 83; break;
      case 170: secret1 = 74; break;
      case 171: secret1 = 33; break;
      case 172: secret1 = 141; break;
      case 173: secret1 = 246; break;
      case 174: secret1 = 96; break;
      case 175: secret1 = 157; break;
      case 176: secret1 = 190; break;
      case 177: secret1 = 114; break;
      case 178: secret1 = 104; break;
      case 179: secret1 = 21; break;
      case 180: secret1 = 173; break;
      case 181: secret1 = 3; break;
      case 182: secret1 = 18; break;
      case 183: secret1 = 179; break;
      case 184: secret1 = 209; break;
      case 185: secret1 = 117; break;
      case 186: secret1 = 63; break;
      case 187: secret1 = 193; break;
      case 188: secret1 = 237; break;
      case 189: secret1 = 52; break;
      case 190: secret1 = 105; break;
      case 191: secret1 = 202; break;
      case 192: secret1 = 232; break;
      case 193: secret1 = 159; break;
      case 194: secret1 = 241; break;
      case 195: secret1 = 110; break;
      case 196: secret1 = 191; break;
      case 197: secret1 = 183; break;
      case 198: secret1 = 11; break;
      case 199: secret1 = 150; break;
      case 200: secret1 = 97; break;
      case 201: secret1 = 153; break;
      case 202: secret1 = 227; break;
      case 203: secret1 = 45; break;
      case 204: secret1 = 39; break;
      case 205: secret1 = 247; break;
      case 206: secret1 = 12; break;
      case 207: secret1 = 35; break;
      case 208: secret1 = 139; break;
      case 209: secret1 = 98; break;
      case 210: secret1 = 248; break;
      case 211: secret1 = 67; break;
      case 212: secret1 = 108; break;
      case 213: secret1 = 251; break;
      case 214: secret1 = 78; break;
      case 215: secret1 = 94; break;
      case 216: secret1 = 189; break;
      case 217: secret1 = 211; break;
      case 218: secret1 = 23; break;
      case 219: secret1 = 31; break;
      case 220: secret1 = 201; break;
      case 221: secret1 = 26; break;
      case 222: secret1 = 222; break;
      case 223: secret1 = 109; break;
      case 224: secret1 = 156; break;
      case 225: secret1 = 29; break;
      case 226: secret1 = 53; break;
      case 227: secret1 = 208; break;
      case 228: secret1 = 148; break;
      case 229: secret1 = 215; break;
      case 230: secret1 = 8; break;
      case 231: secret1 = 207; break;
      case 232: secret1 = 128; break;
      case 233: secret1 = 233; break;
      case 234: secret1 = 143; break;
      case 235: secret1 = 226; break;
      case 236: secret1 = 130; break;
      case 237: secret1 = 40; break;
      case 238: secret1 = 231; break;
      case 239: secret1 = 249; break;
      case 240: secret1 = 242; break;
      case 241: secret1 = 174; break;
      case 242: secret1 = 66; break;
      case 243: secret1 = 196; break;
      case 244: secret1 = 136; break;
      case 245: secret1 = 149; break;
      case 246: secret1 = 212; break;
      case 247: secret1 = 44; break;
      case 248: secret1 = 84; break;
      case 249: secret1 = 43; break;
      case 250: secret1 = 253; break;
      case 251: secret1 = 170; break;
      case 252: secret1 = 14; break;
      case 253: secret1 = 195; break;
      case 254: secret1 = 4; break;
      default: 
        secret1 = 36;
      }
      
      int y = secret1;
      int keyA = seed & 0xFF;
      int key = keyA - y;
      if (key < 0) {
        key += 256;
      }
      int keyB = (seed & 0xFFFF) >>> 8;
      keyB -= y;
      if (keyB < 0) {
        keyB += 256;
      }
      // Even and odd positions use separate keys; after each XOR that key is rotated within 8 bits
      // and mixed with the resulting character, so each output depends on all earlier ones at the
      // same parity.
      for (int i = 0; i < tmp.length; i++) {
        if (i % 2 == 0) {
          tmp[i] = ((char)(tmp[i] ^ key));
          key = ((key >>> 3 | key << 5) ^ tmp[i]) & 0xFF;
        } else {
          tmp[i] = ((char)(tmp[i] ^ keyB));
          keyB = ((keyB >>> 3 | keyB << 5) ^ tmp[i]) & 0xFF;
        }
      }
      decodedStrings[cypherKey] = new String(tmp).intern();
    }
    return decodedStrings[cypherKey];
  }
}
