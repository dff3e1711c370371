package com.soldanor.jms_extender.connection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import javax.jms.ConnectionFactory;

/**
 * Customizers of the connection factory, registered by connection name and applied to the
 * factory before each connection is created.
 */
final class FactoryCustomizers {

    private static final Map<String, BiConsumer<ConnectionSettings, ConnectionFactory>> customizers = new ConcurrentHashMap<>();

    private FactoryCustomizers() {
    }

    static void register(String connectionName, BiConsumer<ConnectionSettings, ConnectionFactory> customizer) {
        customizers.put(connectionName, customizer);
    }

    static BiConsumer<ConnectionSettings, ConnectionFactory> forConnection(String connectionName) {
        return customizers.get(connectionName);
    }
}
