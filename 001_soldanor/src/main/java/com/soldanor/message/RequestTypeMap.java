/*
 * Lookup table that maps each listed RequestType constant, by its ordinal, to a fixed integer from
 * 1 to 9. Constants that are not listed keep the default 0.
 */
package com.soldanor.message;

class RequestTypeMap {
  /**
   * Sized from RequestType.values() when the class loads, so it has exactly one slot per constant
   * present at run time.
   */
  static final int[] requestTypeOrdinals = new int[com.soldanor.mpn.RequestType.values().length];

  static {
    // Each assignment has its own try block, so a constant missing from the loaded RequestType
    // (NoSuchFieldError) skips only that entry and leaves its slot at 0. For example, if
    // RegisterDevice has ordinal 0, slot 0 holds 1.
    try {
      requestTypeOrdinals[com.soldanor.mpn.RequestType.RegisterDevice.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      requestTypeOrdinals[com.soldanor.mpn.RequestType.ActivateSubscription.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      requestTypeOrdinals[com.soldanor.mpn.RequestType.ModifySubscription.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
    try {
      requestTypeOrdinals[com.soldanor.mpn.RequestType.DeactivateSubscriptions.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
    }
    try {
      requestTypeOrdinals[com.soldanor.mpn.RequestType.ResetBadge.ordinal()] = 5;
    } catch (NoSuchFieldError e) {
    }
    try {
      requestTypeOrdinals[com.soldanor.mpn.RequestType.LookupSubscription.ordinal()] = 6;
    } catch (NoSuchFieldError e) {
    }
    try {
      requestTypeOrdinals[com.soldanor.mpn.RequestType.SuspendDevice.ordinal()] = 7;
    } catch (NoSuchFieldError e) {
    }
    try {
      requestTypeOrdinals[com.soldanor.mpn.RequestType.IncrementBadge.ordinal()] = 8;
    } catch (NoSuchFieldError e) {
    }
    try {
      requestTypeOrdinals[com.soldanor.mpn.RequestType.MarkAsTriggered.ordinal()] = 9;
    } catch (NoSuchFieldError e) {
    }
  }
}
