/*
 * Callers hold a proxy Connection from a ManagedConnection, and the JMS connection behind that
 * proxy is swapped on each reconnection. The constructor builds a fixed pool of unconnected
 * managed connections. getPooledConnection maps an adapter name to one pool slot by hash.
 * createConnection gives a handler its own managed connection, reusing one that cacheConnection
 * kept for the same adapter and user. When the broker reports a failure, onException drops the JMS
 * connection, tells the state listener and the connection listeners, and queues reconnect on one
 * daemon thread, which retries until it connects or the connection is closed.
 */
package com.soldanor.jms_extender.connection;

import com.soldanor.jms_extender.session.JmsSessionHandler;
import com.soldanor.jms_extender.session.SessionHandler;
import com.soldanor.kext.KextLogger;
import com.soldanor.kext.KextLoggingServices;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Topic;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Looks up destinations through JNDI and provides the connections of the session handlers:
 * pooled connections shared by the handlers of an adapter, or connections dedicated to a
 * handler's user. Each connection handed out stays the same object across reconnections: when
 * the broker drops it, its listeners are told of the disconnection, it is reconnected every
 * reconnect interval, and its listeners are told of the connection when it is back.
 */
public class JmsLocator {

    private static final KextLogger logger = KextLoggingServices.getLogger(JmsLocator.class.getName());

    private final ConnectorConfig config;
    private final InitialContext context;
    private final ConnectionProvider provider;
    private final StateListener stateListener;
    private final Option poolOption;
    private final Option tempTopicOption;
    /**
     * Unmodifiable list of the proxies of pooled, in the same order, so index i of pool is the
     * proxy of pooled.get(i).
     */
    private final List<Connection> pool;
    private final List<ManagedConnection> pooled;
    /**
     * One managed connection per handler that is using it; cacheConnection and releaseConnection
     * remove the entry.
     */
    private final Map<JmsSessionHandler, ManagedConnection> dedicated = new ConcurrentHashMap<>();
    /**
     * Keyed by adapter name, a slash and the user, so a null user gives the key "adapter/null". A
     * LinkedList is not thread-safe, so every access to a list synchronizes on that list.
     */
    private final Map<String, LinkedList<ManagedConnection>> cached = new ConcurrentHashMap<>();
    /**
     * A single thread, so the reconnections of all this locator's connections run one at a time.
     */
    private final ScheduledExecutorService reconnector;

    public JmsLocator(ConnectorConfig config, StateListener stateListener) throws NamingException {
        this.config = config;
        this.context = new InitialContext(config.jndiEnvironment);
        this.provider = new ConnectionProvider(context, config);
        this.stateListener = stateListener;
        // A pool size of zero or less creates no pooled connections, and getPooledConnection then
        // returns null.
        this.poolOption = new Option(config.poolSize > 0);
        this.tempTopicOption = new Option(config.tempTopics);
        this.pooled = new ArrayList<>();
        List<Connection> proxies = new ArrayList<>();
        // The connections start unconnected; the broker is first contacted by ensureConnected.
        for (int i = 0; i < config.poolSize; i++) {
            ManagedConnection mc = new ManagedConnection(provider);
            pooled.add(mc);
            proxies.add(mc.proxy);
        }
        this.pool = Collections.unmodifiableList(proxies);
        // Daemon threads, so a pending reconnection does not keep the JVM alive.
        this.reconnector = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "JMS reconnector " + config.connectionName);
            t.setDaemon(true);
            return t;
        });
    }

    public Topic lookupTopic(String name) throws NamingException {
        return provider.lookupTopic(name);
    }

    public Queue lookupQueue(String name) throws NamingException {
        return provider.lookupQueue(name);
    }

    public ConnectionProvider getConnectionFactory() {
        return provider;
    }

    public Option getPoolOption() {
        return poolOption;
    }

    public Option getTempTopicOption() {
        return tempTopicOption;
    }

    public int getPoolSize() {
        return pool.size();
    }

    public List<Connection> getPool() {
        return pool;
    }

    private ManagedConnection slotFor(String adapterName) {
        // String.valueOf turns a null name into "null", so null adapters share one slot. floorMod
        // keeps the index in [0, size) for negative hash codes: a hash of -7 with 3 slots gives 2,
        // where % would give -1.
        return pooled.get(Math.floorMod(String.valueOf(adapterName).hashCode(), pooled.size()));
    }

    /**
     * The pooled connection of the adapter, connected if it was not; null if the broker cannot
     * be reached.
     */
    public Connection getPooledConnection(String adapterName, ConnectionProvider factory) {
        // Needed because floorMod by an empty pool's size of zero would throw ArithmeticException.
        if (pooled.isEmpty()) {
            return null;
        }
        ManagedConnection mc = slotFor(adapterName);
        return mc.ensureConnected() ? mc.proxy : null;
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (pooled.isEmpty()) {
            return;
        }
        // A SessionHandler lands on the same slot that getPooledConnection gives its adapter, so
        // it hears about the connection it was handed. Any other listener goes to the slot of a
        // null adapter name.
        String adapterName = listener instanceof SessionHandler ? ((SessionHandler) listener).getAdapterName() : null;
        slotFor(adapterName).listeners.add(listener);
    }

    /**
     * A connection dedicated to the handler, with the handler's credentials, taken from the
     * connections cached for the adapter and user if there is one; null if the broker cannot be
     * reached.
     */
    public Connection createConnection(String adapterName, String connectionName, String user, JmsSessionHandler handler, ConnectionProvider factory) {
        ManagedConnection mc = null;
        // poll takes from the head and cacheConnection adds at the tail, so the oldest cached
        // connection is reused first.
        LinkedList<ManagedConnection> cache = cached.get(adapterName + "/" + user);
        if (cache != null) {
            synchronized (cache) {
                mc = cache.poll();
            }
        }
        if (mc == null) {
            // A null user, or the configured one, uses the given provider. Any other user gets a
            // provider built with the handler's credentials. The cache key includes the user, so a
            // reused connection already carries the right credentials.
            ConnectionProvider userProvider = user == null || user.equals(config.credentials.user) ? factory : new ConnectionProvider(context, config.withCredentials(user, handler.getPassword()));
            mc = new ManagedConnection(userProvider);
        }
        // A cached connection may have lost its JMS connection while cached; ensureConnected tries
        // once. On failure it is closed, which stops its pending reconnection, and it does not go
        // back to the cache.
        if (!mc.ensureConnected()) {
            mc.close();
            return null;
        }
        // The handler is added as a listener, so it hears of this connection's drops and returns.
        mc.listeners.add(handler);
        dedicated.put(handler, mc);
        return mc.proxy;
    }

    /**
     * Keeps the handler's dedicated connection open for the next handler of the same adapter and
     * user.
     */
    public void cacheConnection(String adapterName, JmsSessionHandler handler) {
        ManagedConnection mc = dedicated.remove(handler);
        if (mc == null) {
            return;
        }
        // The connection stays open and keeps reconnecting while cached, but it stops reporting to
        // a handler that no longer uses it.
        mc.listeners.remove(handler);
        LinkedList<ManagedConnection> cache = cached.computeIfAbsent(adapterName + "/" + handler.getUser(), k -> new LinkedList<>());
        synchronized (cache) {
            cache.add(mc);
        }
    }

    /**
     * The handler no longer uses its connection: it stops listening to the pooled connection,
     * and its dedicated connection, if any, is closed.
     */
    public void releaseConnection(JmsSessionHandler handler) {
        // The handler may listen on any slot, so it is removed from every one.
        for (ManagedConnection mc : pooled) {
            mc.listeners.remove(handler);
        }
        ManagedConnection mc = dedicated.remove(handler);
        if (mc != null) {
            mc.close();
        }
    }

    /**
     * Closes every connection and stops reconnecting.
     */
    public void close() {
        // After the executor shuts down, scheduleReconnect's schedule call is rejected, and no
        // further attempt is queued.
        reconnector.shutdownNow();
        for (ManagedConnection mc : pooled) {
            mc.close();
        }
        for (ManagedConnection mc : dedicated.values()) {
            mc.close();
        }
        for (LinkedList<ManagedConnection> cache : cached.values()) {
            for (ManagedConnection mc : cache) {
                mc.close();
            }
        }
        try {
            context.close();
        } catch (NamingException e) {
            // nothing left to release
        }
    }

    /**
     * A connection that outlives the JMS connections it stands for.
     */
    final class ManagedConnection implements ExceptionListener {
        /**
         * The provider this connection and its reconnections are made from.
         */
        final ConnectionProvider factory;
        /**
         * A copy-on-write set, so onException and reconnect can iterate it without a lock while
         * handlers are added and removed.
         */
        final Set<ConnectionListener> listeners = new CopyOnWriteArraySet<>();
        final Connection proxy;
        /**
         * Volatile because the proxy reads it without the monitor; it is null while disconnected
         * or closed.
         */
        private volatile Connection delegate;
        private boolean closed;
        private boolean reconnecting;

        ManagedConnection(ConnectionProvider factory) {
            this.factory = factory;
            // Only close, hashCode, equals and toString are answered here, so the proxy's identity
            // and name hold while disconnected. Closing the proxy closes the managed connection
            // for good. Every other call goes to the current JMS connection.
            this.proxy = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class }, (p, method, args) -> {
                switch (method.getName()) {
                    case "close":
                        close();
                        return null;
                    case "hashCode":
                        return System.identityHashCode(p);
                    case "equals":
                        return p == args[0];
                    case "toString":
                        return "Connection " + config.connectionName + " (" + delegate + ")";
                    default:
                        break;
                }
                // Read once into a local, so an onException that clears delegate during the call
                // cannot change the target halfway.
                Connection current = delegate;
                if (current == null) {
                    // While the connection is down, every forwarded call fails with a JMS
                    // IllegalStateException.
                    throw new javax.jms.IllegalStateException("Connection " + config.connectionName + " is not connected");
                }
                try {
                    return method.invoke(current, args);
                } catch (InvocationTargetException e) {
                    // Unwrapped, so the caller sees the JMSException that the real connection
                    // threw rather than the reflection wrapper.
                    throw e.getCause();
                }
            });
        }

        /**
         * Synchronized, so two concurrent callers cannot open two JMS connections. It returns
         * false after close without contacting the broker.
         */
        synchronized boolean ensureConnected() {
            if (delegate != null) {
                return true;
            }
            if (closed) {
                return false;
            }
            try {
                connect();
                return true;
            } catch (JMSException | NamingException e) {
                logger.softError("Connection " + config.connectionName + " to the JMS broker failed", e);
                return false;
            }
        }

        private void connect() throws JMSException, NamingException {
            Connection c = factory.createConnection();
            try {
                // The connection reports broker failures to onException through this listener.
                c.setExceptionListener(this);
                c.start();
            } catch (JMSException | RuntimeException e) {
                // If setup fails, the half-made connection is closed, the error is rethrown, and
                // delegate stays null.
                try {
                    c.close();
                } catch (JMSException | RuntimeException ignored) {
                    // the connection was never usable
                }
                throw e;
            }
            // Set only after start succeeds, so the proxy never forwards to an unstarted
            // connection.
            delegate = c;
            logger.info("Connection " + config.connectionName + " to the JMS broker established");
            // The state listener hears of both first connections and reconnections; the connection
            // listeners hear only through reconnect.
            if (stateListener != null) {
                stateListener.notifyStateConnection(ConnectionStatus.CONNECTED, proxy);
            }
        }

        @Override
        public void onException(JMSException exception) {
            Connection old;
            synchronized (this) {
                old = delegate;
                // A repeated exception for the same drop, or one after close, finds delegate
                // already null and does nothing.
                if (old == null || closed) {
                    return;
                }
                // Cleared inside the lock. Closing and the callbacks run outside it, so listeners
                // never run while the monitor is held.
                delegate = null;
            }
            logger.warn("Connection " + config.connectionName + " to the JMS broker lost: " + exception);
            try {
                old.close();
            } catch (JMSException | RuntimeException e) {
                // the connection is gone anyway
            }
            if (stateListener != null) {
                stateListener.notifyState(ConnectionStatus.DISCONNECTED);
            }
            for (ConnectionListener l : listeners) {
                l.onDisconnect();
            }
            scheduleReconnect();
        }

        /**
         * The reconnecting flag keeps at most one attempt queued per connection.
         */
        private synchronized void scheduleReconnect() {
            if (closed || reconnecting) {
                return;
            }
            reconnecting = true;
            try {
                reconnector.schedule(this::reconnect, config.reconnectIntervalMillis, TimeUnit.MILLISECONDS);
            } catch (java.util.concurrent.RejectedExecutionException e) {
                // The executor refused the task because it was shut down; the flag is cleared
                // again.
                reconnecting = false;
            }
        }

        private void reconnect() {
            synchronized (this) {
                // Cleared first, so a failure below can queue the next attempt.
                reconnecting = false;
                if (closed) {
                    return;
                }
                try {
                    // An ensureConnected call may have reconnected in the meantime. Then no new
                    // connection is made, but the listeners are still told.
                    if (delegate == null) {
                        connect();
                    }
                } catch (JMSException | NamingException e) {
                    logger.debug("Reconnection of " + config.connectionName + " failed: " + e);
                    // Retries every reconnectIntervalMillis, with no limit, until a connect
                    // succeeds or the connection is closed.
                    scheduleReconnect();
                    return;
                }
            }
            for (ConnectionListener l : listeners) {
                l.onConnect(proxy);
            }
        }

        void close() {
            Connection old;
            synchronized (this) {
                // With closed set under the lock, a queued reconnect or a later ensureConnected
                // cannot reopen the connection; no listener is told.
                closed = true;
                old = delegate;
                delegate = null;
            }
            if (old != null) {
                try {
                    old.close();
                } catch (JMSException e) {
                    logger.debug("Closing connection " + config.connectionName + ": " + e);
                }
            }
        }
    }
}
