/*
 * Maps AcknowledgeMode and DestinationType constants to small case numbers, so a switch can branch
 * on an int instead of the enum. Each array is indexed by ordinal and sized from values(), so
 * every constant has a slot. A slot left at zero matches no case.
 */
package com.soldanor.jms_extender;

import com.soldanor.jms_extender.descriptors.AcknowledgeMode;
import com.soldanor.jms_extender.descriptors.DestinationType;

class AcknowledgeModeSwitchMap {
  static final int[] acknowledgeModeIndex = new int[AcknowledgeMode.values().length];
  static final int[] destinationTypeIndex = new int[DestinationType.values().length];
  
  static {
    // Each assignment sits in its own try block. A constant missing at run time then raises
    // NoSuchFieldError only for itself, leaving its slot at zero while the rest still load.
    try {
      acknowledgeModeIndex[AcknowledgeMode.PRE_ACK.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      acknowledgeModeIndex[AcknowledgeMode.AUTO_ACK.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      acknowledgeModeIndex[AcknowledgeMode.CLIENT_ACK.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
    try {
      acknowledgeModeIndex[AcknowledgeMode.DUPS_OK.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
    }
    try {
      acknowledgeModeIndex[AcknowledgeMode.INDIVIDUAL_ACK.ordinal()] = 5;
    } catch (NoSuchFieldError e) {
    }
    try {
      acknowledgeModeIndex[AcknowledgeMode.TRANSACTED.ordinal()] = 6;
    } catch (NoSuchFieldError e) {
    }
    try {
      destinationTypeIndex[DestinationType.TOPIC.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      destinationTypeIndex[DestinationType.QUEUE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      destinationTypeIndex[DestinationType.OUTCOMES.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
    try {
      destinationTypeIndex[DestinationType.EXCEPTIONS.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
    }
  }
}
