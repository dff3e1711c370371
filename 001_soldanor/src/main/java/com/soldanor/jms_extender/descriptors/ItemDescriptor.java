package com.soldanor.jms_extender.descriptors;

/**
 * What an item stands for: the destination it receives from and how it subscribes to it.
 */
public class ItemDescriptor {

  public final DestinationType destinationType;
  public final String destinationName;
  public final String subscriptionName;
  public final String selector;
  public final boolean durable;
  public final boolean noLocal;
  public final boolean shared;

  public ItemDescriptor(DestinationType destinationType, String destinationName, String subscriptionName,
                        String selector, boolean durable, boolean noLocal, boolean shared) {
    this.destinationType = destinationType;
    this.destinationName = destinationName;
    this.subscriptionName = subscriptionName;
    this.selector = selector;
    this.durable = durable;
    this.noLocal = noLocal;
    this.shared = shared;
  }
}
