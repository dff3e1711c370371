/*
 * Maps MessageKind and DestinationType constants to case numbers for int-based switching. There is
 * one ordinal-indexed array per enum, sized from values() so every constant has a slot. Unlisted
 * or missing constants keep the default zero, which matches no case.
 */
package com.soldanor.jms_extender;

import com.soldanor.jms_extender.descriptors.DestinationType;
import com.soldanor.jms_extender.descriptors.MessageKind;

class MessageKindSwitchMap {
  static final int[] messageKindIndex = new int[MessageKind.values().length];
  static final int[] destinationTypeIndex = new int[DestinationType.values().length];
  
  static {
    // Follows the same pattern as the acknowledge-mode table: one try block per constant, so a
    // NoSuchFieldError affects only its own slot.
    try {
      messageKindIndex[MessageKind.READ_NEXT.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      messageKindIndex[MessageKind.ACKNOWLEDGE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      messageKindIndex[MessageKind.UNSUBSCRIBE.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
    try {
      messageKindIndex[MessageKind.RECOVER.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
    }
    try {
      messageKindIndex[MessageKind.COMMIT.ordinal()] = 5;
    } catch (NoSuchFieldError e) {
    }
    try {
      messageKindIndex[MessageKind.ROLLBACK.ordinal()] = 6;
    } catch (NoSuchFieldError e) {
    }
    try {
      messageKindIndex[MessageKind.CREATE_TEMP_QUEUE.ordinal()] = 7;
    } catch (NoSuchFieldError e) {
    }
    try {
      messageKindIndex[MessageKind.DELETE_TEMP_QUEUE.ordinal()] = 8;
    } catch (NoSuchFieldError e) {
    }
    try {
      messageKindIndex[MessageKind.CREATE_TEMP_TOPIC.ordinal()] = 9;
    } catch (NoSuchFieldError e) {
    }
    try {
      messageKindIndex[MessageKind.DELETE_TEMP_TOPIC.ordinal()] = 10;
    } catch (NoSuchFieldError e) {
    }
    // DestinationType is numbered here in the reverse order of the acknowledge-mode table, from
    // EXCEPTIONS 1 to TOPIC 4. These numbers therefore only fit switches that read this array.
    try {
      destinationTypeIndex[DestinationType.EXCEPTIONS.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      destinationTypeIndex[DestinationType.OUTCOMES.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      destinationTypeIndex[DestinationType.QUEUE.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
    try {
      destinationTypeIndex[DestinationType.TOPIC.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
    }
  }
}
