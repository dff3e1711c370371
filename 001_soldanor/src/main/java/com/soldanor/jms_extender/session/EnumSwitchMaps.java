/*
 * Maps enum constants, indexed by ordinal, to small case numbers starting at 1, filled once when
 * the class loads.
 */
package com.soldanor.jms_extender.session;

import com.soldanor.jms_extender.descriptors.DestinationType;
import com.soldanor.jms_extender.descriptors.MessageKind;

/**
 * Case numbers of the enum constants the session handler switches on.
 */
class EnumSwitchMaps {
  /**
   * Each array is sized from values().length, so every constant has a slot; constants not set
   * below, such as SubscriptionState.INACTIVE, keep 0.
   */
  static final int[] destinationTypes = new int[DestinationType.values().length];
  static final int[] messageKinds = new int[MessageKind.values().length];
  static final int[] subscriptionStates = new int[SubscriptionState.values().length];
  static final int[] closedEntityTypes = new int[ClosedEntityType.values().length];
  static final int[] closedEntityActions = new int[ClosedEntityAction.values().length];

  static {
    // The numbers depend on the constant and not on its ordinal, so reordering an enum's constants
    // leaves them unchanged. A constant added to an enum gets 0 until it is set here.
    destinationTypes[DestinationType.TOPIC.ordinal()] = 1;
    destinationTypes[DestinationType.QUEUE.ordinal()] = 2;
    messageKinds[MessageKind.TEXT.ordinal()] = 1;
    messageKinds[MessageKind.OBJECT.ordinal()] = 2;
    messageKinds[MessageKind.MAP.ordinal()] = 3;
    messageKinds[MessageKind.BYTES.ordinal()] = 4;
    subscriptionStates[SubscriptionState.ACTIVE.ordinal()] = 1;
    closedEntityTypes[ClosedEntityType.SESSION.ordinal()] = 1;
    closedEntityTypes[ClosedEntityType.ALL.ordinal()] = 2;
    closedEntityActions[ClosedEntityAction.KEEP.ordinal()] = 1;
    closedEntityActions[ClosedEntityAction.DROP.ordinal()] = 2;
    closedEntityActions[ClosedEntityAction.RELEASE.ordinal()] = 3;
  }
}
