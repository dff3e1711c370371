package com.soldanor.server.listener.selector;

import com.soldanor.init.Logger2;
import com.soldanor.scheduler.ConnectionHost;
import com.soldanor.scheduler.ScopeNode;
import com.soldanor.scheduler.Transport;

/**
 * The pools that make the TLS handshakes of the secure listeners: one for the listeners of the
 * enhanced profile, one for the listeners that ask for the alternate pool, one for the others.
 * Each pool is made when first asked for, with as many threads as processors.
 */
public final class HostFactory {
    private static ConnectionHost enhanced;
    private static ConnectionHost alternate;
    private static ConnectionHost standard;

    private HostFactory() {
    }

    private static ConnectionHost create(String name, Logger2 log) {
        int threads = Runtime.getRuntime().availableProcessors();
        return ConnectionHost.create(ScopeNode.newTransientScope(name, Transport.SSL, null), threads, threads,
                60000L, log);
    }

    public static synchronized ConnectionHost forEnhanced(Logger2 log) {
        if (enhanced == null) {
            enhanced = create("TLS-ENHANCED", log);
        }
        return enhanced;
    }

    public static synchronized ConnectionHost forAlternate(Logger2 log) {
        if (alternate == null) {
            alternate = create("TLS-ALTERNATE", log);
        }
        return alternate;
    }

    public static synchronized ConnectionHost forDefault(Logger2 log) {
        if (standard == null) {
            standard = create("TLS", log);
        }
        return standard;
    }
}
