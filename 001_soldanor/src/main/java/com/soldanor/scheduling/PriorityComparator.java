/*
 * Orders subscriptions by their listener's priority, then table id, then context index, with
 * smaller values first; both arguments must be AbstractSubscription instances, since the raw
 * comparator casts them.
 */
package com.soldanor.scheduling;

import com.soldanor.h.subscription.AbstractSubscription;
import com.soldanor.h.subscription.SubscriptionContext;
import com.soldanor.h.subscription.TableSubscription;
import java.io.Serializable;
import java.util.Comparator;

class PriorityComparator implements Comparator, Serializable {

	private PriorityComparator() {
	}
	
	@Override
	public int compare(Object o1, Object o2) {
		SubscriptionContext c1 = ((AbstractSubscription) o1).context;
		SubscriptionContext c2 = ((AbstractSubscription) o2).context;
		TableSubscription t1 = c1.getItem();
		TableSubscription t2 = c2.getItem();
		
		assert t1.getListener().isRunning() || t1.getListener().isAwaitingBind();
		assert t2.getListener().isRunning() || t2.getListener().isAwaitingBind();
		
		// order by priority first
		int priorityDiff = t1.getListener().getPriority()
		    - t2.getListener().getPriority();
		
		// Example: priorities 1 and 3 give -2, so the first subscription sorts ahead whatever its
		// table id.
		if (priorityDiff != 0)
			return priorityDiff;
		
		// then by subscription id
		int idDiff = t1.getTableId() - t2.getTableId();
		if (idDiff != 0)
			return idDiff;
		
		// then by index
		return c1.getIndex() - c2.getIndex();
	}
}
