/*
 * Receives subscription groups through accept, which may fail with configuration, item-update or
 * event errors, and exposes the Record it is bound to.
 */
package com.soldanor.h.subscription;

import com.soldanor.common.ConfigException;
import com.soldanor.common.record.Record;
import com.soldanor.map.AbstractEventBase;
import com.soldanor.map.ItemUpdate;

public interface Receiver {
	Record getRecord();
	void accept(SubscriptionGroup update) throws ConfigException, ItemUpdate, AbstractEventBase;
}
