/*
 * Defines the operations every subscription of a table item offers: applying requests, moving
 * position, offset and deadline, dispatching records to clients, executing record updates, and
 * reporting insert, update and delete counts. Each subscription holds one immutable
 * SubscriptionContext, either passed in or built from an item, a group id and its metadata. Two
 * subscriptions are compatible when their contexts name the same index within the same table
 * subscription. snapshot freezes the three counts into a Tally.
 */
package com.soldanor.h.subscription;

import com.soldanor.d.s.ItemGroup;
import com.soldanor.common.record.Record;
import com.soldanor.core.Request;
import com.soldanor.core.client.ClientContext;
import com.soldanor.core.data.RecordEntry;
import com.soldanor.map.ItemUpdate;
import com.soldanor.engine.map.MapException;
import com.soldanor.snapshot.RecordBase;

public abstract class AbstractSubscription {

	public final SubscriptionContext context;
	
	public AbstractSubscription(SubscriptionContext context) {
		this.context = context;
	}
	
	public AbstractSubscription(Item subscription, int groupId, ItemGroup metadata) {
		this.context = new SubscriptionContext(subscription, groupId, metadata);
	}
	
	public abstract void applyRequest(Request update);
	public abstract void setActive(boolean active);
	public abstract void setPosition(long position, int commandPosition);
	public abstract boolean isOpen();
	
	/**
	 * Goes through SubscriptionContext.isSameAs, which compares the indexes first and consults the
	 * table subscriptions only when the indexes are equal.
	 */
	public final boolean isCompatibleWith(AbstractSubscription update) {
		return this.context.isSameAs(update.context);
	}
	
	public abstract int getState();
	public abstract void dispatch(ClientContext client, Record rootCamel);
	public abstract void flush();
	public abstract void dispatchAt(long timestamp, Record rootCamel);
	public abstract void dispatchRecord(RecordEntry record);
	public abstract RecordEntry peekRecord();
	public abstract void execute(RecordBase record, boolean winRespect, Notification notification, ClientContext client, Record rootCamel) throws ItemUpdate, MapException;
	public abstract void reset();
	public abstract void setOffset(long offset);
	public abstract long getSent();
	public abstract void setLevel(int lcdLevel);
	public abstract void setDeadline(long deadline);
	public abstract int size();
	
	/**
	 * The counts are read through the abstract getters in the order inserted, updated, deleted, so
	 * a subclass such as LayeredSubscription decides what gets captured.
	 */
	public Tally snapshot() {
		return new Tally(getInserted(), getUpdated(), getDeleted());
	}
	
	public abstract long getInserted();
	public abstract long getUpdated();
	public abstract long getDeleted();
	
	public abstract void close();
}
