package com.soldanor.jms_extender.descriptors;

import java.util.Map;

/**
 * A message a client sends to a destination: its kind and body, its properties and where
 * replies go.
 */
public class MessageDescriptor {

  public final MessageKind kind;
  public final DestinationType destinationType;
  public final String destinationName;
  /**
   * Text for TEXT, a Serializable for OBJECT, a Map for MAP, a byte[] for BYTES.
   */
  public final Object body;
  public Map<String, Object> properties;
  public String correlationId;
  public DestinationType replyToType;
  public String replyTo;
  public long timeToLive;
  public Long deliveryDelay;

  public MessageDescriptor(MessageKind kind, DestinationType destinationType, String destinationName, Object body) {
    this.kind = kind;
    this.destinationType = destinationType;
    this.destinationName = destinationName;
    this.body = body;
  }
}
