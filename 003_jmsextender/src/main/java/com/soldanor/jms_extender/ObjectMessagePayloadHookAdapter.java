/*
 * Lets an optional hook on the metadata adapter steer object message payloads for one destination.
 * The hook may rename the payload class before loading and may replace the payload object. With no
 * hook set, the name and payload pass through unchanged. The destination name fixed at
 * construction goes to the hook on every call.
 */
package com.soldanor.jms_extender;

import com.soldanor.jms_extender.JmsExtenderClient;
import com.soldanor.jms_extender.descriptors.DestinationType;
import com.soldanor.jms_extender.descriptors.mutables.ObjectMessagePayloadInitializationHook;
import com.soldanor.jms_extender.hooks.HookException;

class ObjectMessagePayloadHookAdapter
  implements ObjectMessagePayloadInitializationHook
{

  final JmsExtenderMetadataAdapter metadataAdapter;
  final String destinationName;



  ObjectMessagePayloadHookAdapter(JmsExtenderMetadataAdapter metadataAdapter,
                                  String destinationName) {
    super();
    this.metadataAdapter = metadataAdapter;
    this.destinationName = destinationName;
  }


  
  @Override
  public Class<?> initializeClass(String payloadClassName,
                                  String topicConnection,
                                  String messageSchema,
                                  String messageListenerId,
                                  DestinationType destinationType)
      throws ClassNotFoundException, HookException {

    // The hook receives a topic flag rather than the type, true only for TOPIC, so QUEUE,
    // OUTCOMES, EXCEPTIONS and a null type all give false. The name it returns replaces the
    // requested one.
    if (metadataAdapter.hook != null) {
      payloadClassName = metadataAdapter.hook.onObjectMessagePayloadClassRequest(destinationName,
                                                                                topicConnection,
                                                                                messageSchema,
                                                                                messageListenerId,
                                                                                destinationType == DestinationType.TOPIC,
                                                                                payloadClassName);
    }

    // The loader comes from the client registered under this connection; with no such client it
    // stays null, and Class.forName then uses the bootstrap loader. Passing true runs the class's
    // static initializers.
    ClassLoader classLoader = null;
    JmsExtenderClient client = metadataAdapter.clients.get(topicConnection);
    if (client != null) {
      classLoader = client.getContextClassLoader();
    }
    
    return Class.forName(payloadClassName, true, classLoader);    
  }

  
  
  @Override
  public Object checkPayload(Object payload,
                             String topicConnection,
                             String messageSchema,
                             String messageListenerId,
                             DestinationType destinationType)
      throws HookException {

    // Whatever the hook returns, null included, is handed back as the payload.
    if (metadataAdapter.hook != null) {
      payload = metadataAdapter.hook.onObjectMessagePayloadRequest(destinationName,
                                                                  topicConnection,
                                                                  messageSchema,
                                                                  messageListenerId,
                                                                  destinationType == DestinationType.TOPIC,
                                                                  payload);
    }

    return payload;
    
  }

  
  
}
