package com.soldanor.jms_extender.connection;

import java.util.Optional;
import java.util.function.BiConsumer;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Topic;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Provides access to connection factories, naming services, topics and queues.
 */
public class ConnectionProvider {

    private final InitialContext context;
    final ConnectionSettings config;
    final Optional<BiConsumer<ConnectionSettings, ConnectionFactory>> factoryConsumer;

    ConnectionProvider(InitialContext context, ConnectorConfig settings) {
        this.context = context;
        this.config = new ConnectionSettings(settings);
        // A null customizer for this connection name leaves factoryConsumer empty, so no
        // customization is applied.
        factoryConsumer = Optional.ofNullable(FactoryCustomizers.forConnection(config.connectionName));
    }

    /**
     * Returns the optional JMS username.
     *
     * @return The JMS username.
     */
    public Optional<String> getUsername() {
        // Empty when no user is configured, such as with Credentials.NONE.
        return Optional.ofNullable(config.credentials.user);
    }

    /**
     * Returns topic for the given name.
     * 
     * @return The Topic.
     */
    public Topic lookupTopic(String name) throws NamingException {
        // Throws ClassCastException if the name is bound to something other than a Topic.
        return (Topic) context.lookup(name);
    }

    /**
     * Returns the administratively defined queue for the given name.
     *
     * @return The Queue.
     */
    public Queue lookupQueue(String name) throws NamingException {
        return (Queue) context.lookup(name);
    }

    /**
     * Creates the connector connection to the JMS provider.
     *
     * @return The JMS-extender connection.
     */
    public Connection createConnection() throws JMSException, NamingException {

        ConnectionFactory factory = (ConnectionFactory) context.lookup(config.factoryName);
        // Runs before any connection is created, so changes made to the factory apply to it.
        factoryConsumer.ifPresent(consumer -> consumer.accept(config, factory));

        Credentials credentials = config.credentials;
        try {
            // Credentials does not override equals, so only the NONE instance itself takes the
            // no-argument path.
            if (credentials.equals(Credentials.NONE)) {
                return factory.createConnection();
            } else {
                return factory.createConnection(credentials.user, credentials.password);
            }
        } catch (JMSException e) {
            throw e;
        }
    }

}
