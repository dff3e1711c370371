package com.soldanor.jms_extender.hooks;

/**
 * The hook through which the deployer may adjust the JMS extender's requests: here the class and the
 * payload of the object messages of a destination.
 */
public interface JmsExtenderHook {
    /**
     * @return the name of the class to load for the payload, in place of the one requested
     */
    String onObjectMessagePayloadClassRequest(String destinationName, String jmsConnectionName,
            String messageSchema, String messageListenerId, boolean isTopic, String payloadClassName)
            throws HookException;

    /**
     * @return the payload to deliver in place of the one received
     */
    Object onObjectMessagePayloadRequest(String destinationName, String jmsConnectionName,
            String messageSchema, String messageListenerId, boolean isTopic, Object payload)
            throws HookException;
}
