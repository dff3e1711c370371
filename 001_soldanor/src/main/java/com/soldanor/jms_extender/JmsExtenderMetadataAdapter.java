package com.soldanor.jms_extender;

import com.soldanor.jms_extender.hooks.JmsExtenderHook;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The metadata side of the JMS extender: its clients, by the name of their JMS connection, and its hook. */
public class JmsExtenderMetadataAdapter {
    /** The hook given by the configuration, or null. */
    volatile JmsExtenderHook hook;

    /** The clients, by the name of the JMS connection they use. */
    final Map<String, JmsExtenderClient> clients = new ConcurrentHashMap<>();
}
