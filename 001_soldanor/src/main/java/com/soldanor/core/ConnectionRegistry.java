package com.soldanor.core;

import com.soldanor.listener.Globals;

import java.nio.channels.SocketChannel;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of the live connections. A connection is registered when it is accepted; its
 * entry is bound to the thread that works on it, and moves with the work to other threads
 * ({@link #resume}); it is removed when the connection ends.
 */
public final class ConnectionRegistry {
    public static final ConnectionRegistry INSTANCE = new ConnectionRegistry();

    /** The registry's record of a connection. */
    public static final class Entry {
        public final SocketChannel channel;
        private volatile Globals globals;

        Entry(SocketChannel channel) {
            this.channel = channel;
        }

        public Globals getGlobals() {
            return globals;
        }
    }

    private final Set<Entry> live = ConcurrentHashMap.newKeySet();
    private final ThreadLocal<Entry> bound = new ThreadLocal<>();

    private ConnectionRegistry() {
    }

    /** Registers a new connection and binds it to the current thread. */
    public Entry register(SocketChannel channel) {
        Entry entry = new Entry(channel);
        live.add(entry);
        bound.set(entry);
        return entry;
    }

    /** The connection bound to the current thread, or null. */
    public Entry current() {
        return bound.get();
    }

    /** Binds a registered connection to the current thread. */
    public void resume(Entry entry) {
        bound.set(entry);
    }

    /** Gives the connection bound to the current thread its context. */
    public void attach(Globals globals) {
        Entry entry = bound.get();
        if (entry != null) {
            entry.globals = globals;
        }
    }

    /** Removes the connection bound to the current thread from the registry. */
    public void unregister() {
        Entry entry = bound.get();
        bound.remove();
        if (entry != null) {
            live.remove(entry);
        }
    }

    /** Removes a connection from the registry. */
    public void unregister(Entry entry) {
        if (entry != null) {
            live.remove(entry);
            if (bound.get() == entry) {
                bound.remove();
            }
        }
    }

    /** The number of live connections accepted on the given local port. */
    public int countOnPort(int localPort) {
        int n = 0;
        for (Entry e : live) {
            if (e.channel.socket().getLocalPort() == localPort) {
                n++;
            }
        }
        return n;
    }

    /** The live connections. */
    public java.util.List<Entry> entries() {
        return new java.util.ArrayList<>(live);
    }

    public int size() {
        return live.size();
    }
}
