package com.soldanor.scheduler.future;

import com.soldanor.scheduler.ConnectionHost;

import java.util.concurrent.CompletableFuture;

/**
 * A future resolved by a task of a connection host; it remembers the host and the context class
 * loader of the thread that asked for it.
 */
public class ContextAwareFuture<T> extends CompletableFuture<T> {

    private final ConnectionHost host;
    private final ClassLoader contextClassLoader;

    public ContextAwareFuture(ConnectionHost host, ClassLoader contextClassLoader) {
        this.host = host;
        this.contextClassLoader = contextClassLoader;
    }

    public void resolve(T value) {
        complete(value);
    }

    public ConnectionHost getHost() {
        return host;
    }

    public ClassLoader getContextClassLoader() {
        return contextClassLoader;
    }
}
