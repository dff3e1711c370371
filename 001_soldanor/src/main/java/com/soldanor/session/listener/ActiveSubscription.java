/*
 * Pairs a protocol Subscription with a pending flag as a PendingItem. Both are set at construction
 * and returned unchanged.
 */
package com.soldanor.session.listener;

import com.soldanor.data.protocol.Subscription;
import com.soldanor.init.Counter;
import com.soldanor.transport.PendingItem;

public class ActiveSubscription implements PendingItem
{
  private Subscription subscription;
  private boolean pending;

  public ActiveSubscription(Subscription subscription, boolean pending)
  {
    this.subscription = subscription;
    this.pending = pending;
    // When Counter reports a nonzero level, building one replaces SessionBase's shared array with
    // a new four-slot one.
    if (Counter.getLevel() != 0)
    {
      SessionBase.setSharedStrings(new String[4]);
    }
  }

  @Override
  public Subscription getSubscription()
  {
    return this.subscription;
  }

  @Override
  public boolean isPending()
  {
    return this.pending;
  }

}
