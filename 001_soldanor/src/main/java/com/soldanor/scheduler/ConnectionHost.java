/*
 * Abstract base for a root scope that owns worker execution. The constructor opens a primary
 * channel and, depending on the persistent and durable flags, a secondary channel, a RequestQueue
 * and a fair Semaphore, all tied to the monitor the subclass's createMonitor returns. The static
 * createWithLimits picks one of three pool implementations from boolean settings read in the
 * static initializer, with separate settings for persistent and transient scopes. runWithContext
 * swaps in the class loader captured at construction around runTask, and closeChannels unregisters
 * a monitor and closes the channels the constructor opened.
 */
package com.soldanor.scheduler;

import com.soldanor.core.scheduler.concurrent.DefaultThreadPool;
import com.soldanor.concurrent.ManagedThreadPool;
import com.soldanor.concurrent.QueueCounters;
import com.soldanor.core.state.StateGraph;
import com.soldanor.core.state.StateNode;
import com.soldanor.core.state.StateSource;
import com.soldanor.init.Logger2;
import com.soldanor.init.Strings;
import com.soldanor.metrics.MBeanLocator;

import java.util.concurrent.Semaphore;

public abstract class ConnectionHost extends ScopeNode {
   
   /**
    * True when assertions are off for this class; the hand-written checks below throw
    * AssertionError only when it is false.
    */
   static final boolean assertionsDisabled = !ConnectionHost.class.desiredAssertionStatus();
   
   /**
    * Selects QueueCounters for non-persistent scopes in createWithLimits; read in the static
    * initializer with default false.
    */
   private final static boolean queueCountersForTransient;
   /**
    * Selects ManagedThreadPool for non-persistent scopes; default true.
    */
   private final static boolean managedPoolForTransient;
   /**
    * Selects QueueCounters for persistent scopes; default false.
    */
   private final static boolean queueCountersForPersistent;
   /**
    * Selects ManagedThreadPool for persistent scopes; default true.
    */
   private final static boolean managedPoolForPersistent;
   protected final static Logger2 logger;
   protected final ThreadGroup threadGroup;
   protected final StateBase primaryChannel;
   protected final ChannelFactory channelFactory;
   protected final StateBase secondaryChannel;
   protected final RequestQueue pool;
   /**
    * Context class loader of the thread that constructed this host, installed again around each
    * task by runWithContext.
    */
   private final ClassLoader contextLoader;
   /**
    * Fair semaphore with maxPermits permits, created only for persistent durable hosts with a
    * positive limit, otherwise null.
    */
   protected final Semaphore semaphore;
   /**
    * Equals maxAdapters for durable hosts and is null for all others.
    */
   protected final Integer maxPermits;
   public volatile boolean closed;
   
   /**
    * createMonitor is called while this object is still being built, so a subclass override runs
    * before the subclass's own fields are set. Example: persistent, durable, maxAdapters 4 gives a
    * RequestQueue, a secondary channel and a fair 4-permit semaphore; persistent, not durable,
    * with no SSL scope up the chain gives neither a secondary channel nor a semaphore.
    */
   protected ConnectionHost(ScopeNode scope, Integer maxAdapters, Long throughput) {
       super(scope.name, scope.kind, scope.persistent, scope.durable, scope.parent);
       this.channelFactory = ChannelFactory.newInstance();
       ThreadGroup gp = new ThreadGroup(scope.name);
       this.threadGroup = gp;
       this.contextLoader = Thread.currentThread().getContextClassLoader();
       PoolMonitor monitor = createMonitor();
       this.primaryChannel = ChannelFactory.openPrimary(monitor);
       if (durable) {
           this.pool = new RequestQueue(throughput);
           this.maxPermits = maxAdapters;
       } else {
           // With assertions on, a non-durable host must not be given a permit count.
           if((assertionsDisabled || maxAdapters == null)) {}else{throw new AssertionError();}
           this.pool = null;
           this.maxPermits = null;
       }
       if(persistent){
           // A persistent host gets a secondary channel only if durable, or if this scope or any
           // ancestor uses the SSL transport.
           if (durable || hasAncestorKind(Transport.SSL)) {
               this.secondaryChannel = ChannelFactory.openSecondary(monitor);
           } else {
               this.secondaryChannel = null;
           }
           // A null limit, or one of 0 or less, leaves the host with no semaphore.
           if (this.maxPermits != null && this.maxPermits.intValue() > 0) {
               if((assertionsDisabled || durable)) {}else{throw new AssertionError();}
               this.semaphore = new Semaphore(this.maxPermits.intValue(), true);
           } else {
               this.semaphore = null;
           }
       } else {
           // Every non-persistent host opens a secondary channel.
           this.secondaryChannel = ChannelFactory.openSecondary(monitor);
           // With assertions on, a durable non-persistent host must have been created without
           // maxAdapters.
           if (durable && !assertionsDisabled && this.maxPermits != null) {
               throw new AssertionError();
           }
           this.semaphore = null;
       }
   }
   /**
    * Unregisters a monitor freshly obtained from createMonitor, not the one used in the
    * constructor, then closes each channel under the host's name, skipping the secondary one when
    * it was never opened.
    */
   protected void closeChannels() {
      PoolMonitor scannerChannel = createMonitor();
      MBeanLocator.unregister(scannerChannel);
      primaryChannel.close(name);
      if (secondaryChannel != null) {
         secondaryChannel.close(name);
      }
   }

   @Override
   public boolean isRoot() {
      return true;
   }
   
   public boolean isDirect() {
      return false;
   }

   @Override
   public ConnectionHost getHost() {
      return this;
   }
   
   protected abstract StateGraph ownView();
   
   /**
    * Returns the graph of the parent's host, or null when there is no parent or the parent reports
    * no host.
    */
   protected final StateGraph parentView() {
      if (parent == null)
         return null;
      ConnectionHost host = parent.getHost();
      if (host == null)
         return null;
      return host.ownView();
   }
   
   public final StateSource hostView() {
      return ownView();
   }
   
   public void bindTo(ConnectionHost other) {
      ownView().connect(other.ownView());
   }
   
   public void bindState(StateNode state) {
      ownView().connect(state);
   }
   
   public void unbindState(StateNode state) {
      ownView().disconnect(state);
   }
   
   public abstract PoolMonitor createMonitor();
   
   public abstract int getActiveCount();
   
   public abstract int getLimit();

   /**
    * Always at least 1: the limit when it exceeds 1, otherwise 2 when more than one task is
    * active, else 1. Example: limit 0 with 3 active tasks returns 2.
    */
   public int getSlots() {
      int limit = getLimit();
      if (limit > 1) {
         return limit;
      }
      if (getActiveCount() > 1) {
         return 2;
      }
      return 1;
   }
  
   public HostExtra getExtra() {
      return null;
   }

    public abstract void runTask(LoggingTask task);
  
   /**
    * Saves the caller's loader and restores it in finally, so it comes back even when runTask
    * throws.
    */
   public void runWithContext(LoggingTask task) {
      ClassLoader cl = Thread.currentThread().getContextClassLoader();
      try {
         Thread.currentThread().setContextClassLoader(contextLoader);
         runTask(task);
      } finally {
         Thread.currentThread().setContextClassLoader(cl);
      }
   }
   
   public abstract void stop();
   
   public abstract boolean isBusy();

    /**
     * Same as createWithLimits with no adapter limit and no throughput.
     */
    public static ConnectionHost create(ScopeNode scope, int maxPoolSize, int corePoolSize, Long keepAliveTimeout, Logger2 logger) {
       return createWithLimits(scope, maxPoolSize, corePoolSize, keepAliveTimeout, (Integer)null, (Long)null, logger);
   }

    /**
     * Tries QueueCounters, then ManagedThreadPool, then DefaultThreadPool, using the persistent
     * pair of settings for persistent scopes and the transient pair otherwise. A pool built in a
     * branch is returned only while the sentinel table is non-null, which ScopeNode's initializer
     * ensures unless null is set later; otherwise control falls through to the next choice.
     */
    public static ConnectionHost createWithLimits(ScopeNode scope, int maxPoolSize, int corePoolSize, Long keepAliveTimeout, Integer maxAdapters, Long throughput, Logger2 logger) {
      int[] table = ScopeNode.getSentinelTable();
      // Adapter limits apply only to scopes that are both durable and persistent; for any other
      // scope a non-null maxAdapters trips the assertion when assertions are on, and is cleared to
      // null when they are off.
      if (!scope.durable || !scope.persistent) {
         if (assertionsDisabled || maxAdapters == null) {
            maxAdapters = null;
         } else {
            throw new AssertionError();
         }
      }

      // Fixed value passed only to ManagedThreadPool.
      long threadsTimeout = 10000L;
      // Caps the core size at a positive maximum. Example: max 8 and core 12 give core 8, while
      // max 0 leaves core unchanged.
      if (maxPoolSize > 0 && corePoolSize > maxPoolSize) {
         corePoolSize = maxPoolSize;
      }

      if (scope.persistent) {
         if (queueCountersForPersistent) {
             QueueCounters queueCounters = new QueueCounters(scope, maxPoolSize, corePoolSize, keepAliveTimeout, maxAdapters, throughput, logger);
             if (table != null) {
                 return queueCounters;
             }
         }

         if (managedPoolForPersistent) {
            ManagedThreadPool managedPool = new ManagedThreadPool(scope, maxPoolSize, corePoolSize, keepAliveTimeout, maxAdapters, throughput, threadsTimeout, logger);
            if (table != null) {
               return managedPool;
            }
         }

         DefaultThreadPool defaultPool = new DefaultThreadPool(scope, maxPoolSize, corePoolSize, keepAliveTimeout, maxAdapters, throughput, logger);
         if (table != null) {
            return defaultPool;
         }
      }

      if (queueCountersForTransient) {
          QueueCounters queueCounters = new QueueCounters(scope, maxPoolSize, corePoolSize, keepAliveTimeout, maxAdapters, throughput, logger);
         if (table != null) {
            return queueCounters;
         }
      }

      if (managedPoolForTransient) {
         ManagedThreadPool managedPool = new ManagedThreadPool(scope, maxPoolSize, corePoolSize, keepAliveTimeout, maxAdapters, throughput, threadsTimeout, logger);
         if (table != null) {
            return managedPool;
         }
      }

      return new DefaultThreadPool(scope, maxPoolSize, corePoolSize, keepAliveTimeout, maxAdapters, throughput, logger);
   }
   
   /**
    * Null when the calling thread is not a HostThread.
    */
   public static ConnectionHost currentHost() {
      if (Thread.currentThread() instanceof HostThread) {
         return ((HostThread)Thread.currentThread()).getHost();
      }
      return null;
   }
   
   /**
    * A MeteredThread supplies its own log through newEvents; any other thread gets a new,
    * unattached EventLog.
    */
   public static EventLog currentEvents() {
      if (Thread.currentThread() instanceof MeteredThread) {
          return ((MeteredThread)Thread.currentThread()).newEvents();
      }
      return new EventLog();
   }
   
   /**
    * Package-level access to the private loader.
    */
   static ClassLoader contextLoaderOf(ConnectionHost host) {
      return host.contextLoader;
   }
   static {
       // decodes the packed string constants: a first block with key 32, then a second one with key 95
       String[] strings = new String[5];
       // Rebuilds each constant chunk by chunk: every character is XORed with the block key
       // combined with a mask that repeats every seven positions, and the character after a chunk
       // gives the next chunk's length. When the first block is used up, the loop moves to the
       // second block and stops after it.
       int count = 0;
       String packed = "";
       int packedLength = ""
               .length();
       char chunkLength = '\u001e';
       int pos = -1;
       int key = 32;
       boolean lastBlock = false;
       while (true) {
           if (packed.isEmpty()) break;
           pos++;
           char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
           int j = 0;
           do {
               int mask;
               switch (j % 7) {
               case 0:
                   mask = 30;
                   break;
               case 1:
                   mask = 66;
                   break;
               case 2:
                   mask = 27;
                   break;
               case 3:
                   mask = 125;
                   break;
               case 4:
                   mask = 16;
                   break;
               case 5:
                   mask = 56;
                   break;
               default:
                   mask = 33;
                   break;
               }
               chars[j] = (char) (chars[j] ^ (key ^ mask));
               j++;
           } while (j < chars.length);
           strings[count++] = new String(chars).intern();
           if ((pos += chunkLength) < packedLength) {
               chunkLength = packed.charAt(pos);
               continue;
           }
           if (lastBlock) {
               break;
           }
           lastBlock = true;
           packed = "";
           packedLength = ""
                   .length();
           chunkLength = '\u001f';
           pos = -1;
           key = 95;
       }
       // Entries 0 and 1 name the transient settings, 3 and 2 the persistent ones, and 4 the
       // logger; the third argument is false for both QueueCounters switches and true for both
       // ManagedThreadPool switches.
       queueCountersForTransient = Strings.getBoolean(strings[0], "", false);
       managedPoolForTransient = Strings.getBoolean(strings[1], "", true);
       queueCountersForPersistent = Strings.getBoolean(strings[3], "", false);
       managedPoolForPersistent = Strings.getBoolean(strings[2], "", true);
       logger = Logger2.getLogger(strings[4]);
   }
}
