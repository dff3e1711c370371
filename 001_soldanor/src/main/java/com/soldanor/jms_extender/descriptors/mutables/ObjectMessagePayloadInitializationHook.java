package com.soldanor.jms_extender.descriptors.mutables;

import com.soldanor.jms_extender.descriptors.DestinationType;
import com.soldanor.jms_extender.hooks.HookException;

/** Gives the class of the payload of an object message and checks each payload received. */
public interface ObjectMessagePayloadInitializationHook {
    Class<?> initializeClass(String payloadClassName, String topicConnection, String messageSchema,
            String messageListenerId, DestinationType destinationType) throws ClassNotFoundException, HookException;

    Object checkPayload(Object payload, String topicConnection, String messageSchema, String messageListenerId,
            DestinationType destinationType) throws HookException;
}
