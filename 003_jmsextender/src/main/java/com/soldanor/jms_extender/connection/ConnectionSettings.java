/*
 * Holds settings taken from a ConnectorConfig, which ConnectionProvider reads to look up the
 * factory and open connections.
 */
package com.soldanor.jms_extender.connection;

import java.util.List;

class ConnectionSettings {

final String factoryName;
    
    final List<String> destinations;

    final Credentials credentials;
    
    final String connectionName;

    ConnectionSettings(ConnectorConfig settings) {
        this.factoryName = settings.factoryName;
        this.connectionName = settings.connectionName;
        this.credentials = settings.credentials;
        // Keeps the same destinations list object as the config rather than a copy.
        this.destinations = settings.destinations;
    }

}
