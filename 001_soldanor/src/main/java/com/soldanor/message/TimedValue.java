/*
 * Holds a field's fixed initial value alongside a current value and timestamp. The current value
 * and timestamp start null and are filled in later by callers.
 */
package com.soldanor.message;

import com.soldanor.data.store.FieldValue;

import java.util.Calendar;

public class TimedValue {
  public final FieldValue initialValue;
  public FieldValue value;
  public Calendar timestamp;

  public TimedValue(FieldValue initialValue) {
    this.initialValue = initialValue;
    this.value = null;
    this.timestamp = null;
  }
}
