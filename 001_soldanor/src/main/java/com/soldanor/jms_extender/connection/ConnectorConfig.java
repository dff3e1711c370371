/*
 * Reads a JMS connector's settings once, at construction, from a map of parameters. Every entry is
 * copied into the JNDI environment table, and the extender's own keys are read as trimmed strings
 * with defaults, then parsed into names, credentials, a list of destinations, numbers and flags.
 * withCredentials makes a copy that differs only in its credentials and shares the rest with the
 * original.
 */
package com.soldanor.jms_extender.connection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Settings of a JMS connector, read from the adapter's parameters: the JNDI environment (every
 * parameter is handed to the InitialContext, e.g. {@code java.naming.factory.initial},
 * {@code java.naming.provider.url} and the provider's own binding keys), and the extender's own
 * keys below.
 */
public class ConnectorConfig {

    public static final String ADAPTER_NAME = "adapter.name";
    public static final String CONNECTION_NAME = "jms.connection_name";
    public static final String CONNECTION_FACTORY = "jms.connection_factory";
    public static final String USERNAME = "jms.username";
    public static final String PASSWORD = "jms.password";
    public static final String DESTINATIONS = "jms.destinations";
    public static final String POOL_SIZE = "jms.pool_size";
    public static final String TEMP_TOPICS = "jms.temp_topics";
    public static final String RECEIVE_TIMEOUT = "jms.receive_timeout_millis";
    public static final String RECONNECT_INTERVAL = "jms.reconnect_interval_millis";
    public static final String ACKNOWLEDGE_MODE = "jms.acknowledge_mode";
    public static final String PERSISTENT = "jms.persistent";

    /**
     * Every field is final and set once, either from the parameters or from the object being
     * copied.
     */
    final String factoryName;
    final String connectionName;
    final Credentials credentials;
    final List<String> destinations;

    final String adapterName;
    /**
     * Holds all the parameters, the extender's own keys included, with keys turned into strings
     * and values kept as given.
     */
    final Hashtable<String, Object> jndiEnvironment;
    final int poolSize;
    final boolean tempTopics;
    final long receiveTimeoutMillis;
    final long reconnectIntervalMillis;
    final String acknowledgeMode;
    final boolean persistent;

    /**
     * A non-numeric pool size, receive timeout or reconnect interval throws NumberFormatException
     * out of the constructor.
     */
    public ConnectorConfig(Map<?, ?> params) {
        this.jndiEnvironment = new Hashtable<>();
        for (Map.Entry<?, ?> e : params.entrySet()) {
            this.jndiEnvironment.put(String.valueOf(e.getKey()), e.getValue());
        }
        this.adapterName = get(params, ADAPTER_NAME, "JMS");
        // Without its own key, the connection takes the adapter's name, which itself defaults to
        // "JMS".
        this.connectionName = get(params, CONNECTION_NAME, adapterName);
        this.factoryName = get(params, CONNECTION_FACTORY, "ConnectionFactory");
        String user = get(params, USERNAME, null);
        // The password is read only when a user is given; with no user the credentials are
        // Credentials.NONE.
        this.credentials = user == null ? Credentials.NONE : new Credentials(user, get(params, PASSWORD, null));
        String dests = get(params, DESTINATIONS, "");
        this.destinations = new ArrayList<>();
        if (!dests.isEmpty()) {
            // Commas and the spaces around them split the list, so "a , b,c" gives [a, b, c];
            // trailing empty entries are dropped, so "a," gives [a], and an empty value leaves the
            // list empty.
            this.destinations.addAll(Arrays.asList(dests.split("\\s*,\\s*")));
        }
        this.poolSize = Integer.parseInt(get(params, POOL_SIZE, "1"));
        // Boolean.parseBoolean treats anything but "true" (in any case) as false, so "yes" turns
        // temporary topics off; a missing key gives true.
        this.tempTopics = Boolean.parseBoolean(get(params, TEMP_TOPICS, "true"));
        this.receiveTimeoutMillis = Long.parseLong(get(params, RECEIVE_TIMEOUT, "100"));
        this.reconnectIntervalMillis = Long.parseLong(get(params, RECONNECT_INTERVAL, "1000"));
        // The mode is kept as a name; JmsExtenderDataAdapter turns it into a JMS session mode and
        // rejects unknown names.
        this.acknowledgeMode = get(params, ACKNOWLEDGE_MODE, "AUTO_ACK");
        this.persistent = Boolean.parseBoolean(get(params, PERSISTENT, "true"));
    }

    /**
     * The destination list and the JNDI table are the same objects as the original's, so a change
     * through either copy is seen by both.
     */
    private ConnectorConfig(ConnectorConfig other, Credentials credentials) {
        this.factoryName = other.factoryName;
        this.connectionName = other.connectionName;
        this.credentials = credentials;
        this.destinations = other.destinations;
        this.adapterName = other.adapterName;
        this.jndiEnvironment = other.jndiEnvironment;
        this.poolSize = other.poolSize;
        this.tempTopics = other.tempTopics;
        this.receiveTimeoutMillis = other.receiveTimeoutMillis;
        this.reconnectIntervalMillis = other.reconnectIntervalMillis;
        this.acknowledgeMode = other.acknowledgeMode;
        this.persistent = other.persistent;
    }

    /**
     * The same settings with other credentials.
     */
    ConnectorConfig withCredentials(String user, String password) {
        // A null user gives Credentials.NONE and drops the given password.
        return new ConnectorConfig(this, user == null ? Credentials.NONE : new Credentials(user, password));
    }

    private static String get(Map<?, ?> params, String key, String defaultValue) {
        Object value = params.get(key);
        // The value is trimmed, so "  5 " reads as "5"; only a missing key or a null value gets
        // the default.
        return value == null ? defaultValue : value.toString().trim();
    }

    public String getAdapterName() {
        return adapterName;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public String getUser() {
        return credentials.user;
    }

    public String getPassword() {
        return credentials.password;
    }

    public List<String> getDestinations() {
        return destinations;
    }

    public long getReceiveTimeoutMillis() {
        return receiveTimeoutMillis;
    }

    public String getAcknowledgeMode() {
        return acknowledgeMode;
    }

    public boolean isPersistent() {
        return persistent;
    }
}
