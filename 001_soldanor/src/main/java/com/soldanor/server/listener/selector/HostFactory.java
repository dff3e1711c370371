package com.soldanor.server.listener.selector;

import com.soldanor.init.Logger2;
import com.soldanor.scheduler.ConnectionHost;
import com.soldanor.scheduler.ScopeNode;
import com.soldanor.scheduler.Transport;

import java.util.HashMap;
import java.util.Map;

/**
 * The pools that make the TLS handshakes of the secure listeners: one for the listeners of the
 * enhanced profile, one for the listeners that ask for the alternate pool, one for the others.
 * Each pool is made when first asked for, with as many threads as processors.
 */
public final class HostFactory {
    /** The pools made so far, by name. */
    private static final Map<String, ConnectionHost> pools = new HashMap<>();

    private HostFactory() {
    }

    private static ConnectionHost create(String name, Logger2 log) {
        int threads = Runtime.getRuntime().availableProcessors();
        return ConnectionHost.create(ScopeNode.newTransientScope(name, Transport.SSL, null), threads, threads,
                60000L, log);
    }

    /** The pool of that name, made with the given logger when first asked for. */
    private static synchronized ConnectionHost pool(String name, Logger2 log) {
        return pools.computeIfAbsent(name, n -> create(n, log));
    }

    public static ConnectionHost forEnhanced(Logger2 log) {
        return pool("TLS-ENHANCED", log);
    }

    public static ConnectionHost forAlternate(Logger2 log) {
        return pool("TLS-ALTERNATE", log);
    }

    public static ConnectionHost forDefault(Logger2 log) {
        return pool("TLS", log);
    }
}
