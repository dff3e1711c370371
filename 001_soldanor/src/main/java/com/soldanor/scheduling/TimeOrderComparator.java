package com.soldanor.scheduling;

import com.soldanor.h.subscription.AbstractSubscription;
import java.util.Comparator;

/**
 * A comparator ordering subscriptions by their sent value first and by their
 * size next.
 */
final class TimeOrderComparator
    implements Comparator<AbstractSubscription> {
  // COMPARISON PART
  
  @Override
  public int compare(AbstractSubscription o1, AbstractSubscription o2) {
    // order by sent value first
    long sentDiff = o1.getSent() - o2.getSent();
    // Signum maps the long difference onto an int result without truncation.
    if (sentDiff != 0) return Long.signum(sentDiff);

    // ... just order by size next
    return o1.size() - o2.size();
  }
}
