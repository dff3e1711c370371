package com.soldanor.jms_extender;

/** A client of the JMS extender on one JMS connection, with the class loader of its classes. */
public class JmsExtenderClient {
    private final ClassLoader contextClassLoader;

    public JmsExtenderClient(ClassLoader contextClassLoader) {
        this.contextClassLoader = contextClassLoader;
    }

    /** The class loader of the client's message classes (null: the bootstrap loader). */
    public ClassLoader getContextClassLoader() {
        return contextClassLoader;
    }
}
