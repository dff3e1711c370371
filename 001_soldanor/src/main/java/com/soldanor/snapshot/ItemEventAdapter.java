/*
 * Exposes an ItemEvent as EventValues, passing field lookups straight to the event and delegating
 * its text form to Describer.
 */
package com.soldanor.snapshot;

import com.soldanor.interfaces.data.ItemEvent;

final class ItemEventAdapter implements EventValues {
  final ItemEvent event;
  
  ItemEventAdapter(ItemEvent event) {
    this.event = event;
  }
  
  @Override
  public Object getFieldValue(String fieldName) {
    return this.event.getValue(fieldName);
  }
  
  @Override
  public String toString() {
    return Describer.describe(this.event);
  }
}
