/*
 * Base for subscriptions that hold one arbitrary value in a field, always report the shared
 * default subscription table and do nothing on refresh; the rest of the record state is kept by
 * RecordBase.
 */
package com.soldanor.snapshot;

import com.soldanor.core.session.Subscriber;
import com.soldanor.interfaces.metadata.Mode;

public abstract class AbstractSubscription extends RecordBase {
  private Object value;
  
  protected AbstractSubscription(Subscriber isor, long id, boolean streaming, Mode mode) {
    super(isor, id, streaming, mode);
  }
  
  @Override
  public SubscriptionTable getTable() {
    return SubscriptionTable.DEFAULT;
  }
  
  @Override
  public Object getValue() {
    return this.value;
  }
  
  @Override
  public void setValue(Object value) {
    this.value = value;
  }
  
  @Override
  public void refresh(boolean isFull) {}
}
