/*
 * Item subscription built without the last ItemsBase argument; each refresh reapplies its current
 * items against its own table, passing on whether the refresh is full.
 */
package com.soldanor.snapshot;

import com.soldanor.core.session.Subscriber;
import com.soldanor.interfaces.metadata.Mode;

import java.util.HashMap;

final class SimpleSubscription extends ItemsBase {

  SimpleSubscription(Subscriber isor, long id, boolean streaming, Mode mode,
      HashMap args, SubscriptionTable table) {
    super(isor, id, streaming, mode, args, table, null);
  }
    
  @Override
  public void refresh(boolean isFull) {
    applyUpdate(ItemsBase.itemsOf(this), getTable(), isFull);
  }
}
