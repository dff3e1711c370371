package com.soldanor.map;

import com.soldanor.interfaces.data.SmartDataProvider;
import com.soldanor.map.provider.Binding;
import com.soldanor.scheduler.ConnectionHost;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The data adapters the tables of the sessions can be fed by, each under its name, and the host
 * that serves the requests of the sessions to their metadata provider.
 */
public final class ProviderRegistry {

    private static final ProviderRegistry instance = new ProviderRegistry();

    private final ConcurrentHashMap<String, Binding> bindings = new ConcurrentHashMap<>();
    private volatile ConnectionHost queue;

    private ProviderRegistry() {
    }

    public static ProviderRegistry getInstance() {
        return instance;
    }

    /** Makes a data adapter available to the tables under its name. */
    public Binding register(String name, SmartDataProvider provider) {
        Binding binding = new Binding(name, provider);
        bindings.put(name, binding);
        return binding;
    }

    public void unregister(String name) {
        bindings.remove(name);
    }

    /** The binding of the data adapter a table names; a name without an adapter gives a disabled one. */
    public Binding getBinding(ClientContext context) {
        Binding binding = bindings.get(context.name);
        return binding != null ? binding : new Binding(context.name, null);
    }

    /** The data adapter of the given name for the tables of a session, or null if there is none. */
    public ClientContext getContext(com.soldanor.data.map.Session client, String name) {
        return bindings.containsKey(name) ? ClientContext.of(name) : null;
    }

    public void setQueue(ConnectionHost queue) {
        this.queue = queue;
    }

    /** The host that serves the metadata requests of a session. */
    public ConnectionHost getQueue(ClientSettings settings) {
        return queue;
    }
}
