/*
 * Wraps another subscription and forwards every operation to it unchanged, except the insert,
 * update and delete counts. Those counts add a fixed Tally on top of the delegate's live counts.
 * Its own context is passed in separately from the delegate's, and the inherited isCompatibleWith
 * compares this outer context rather than the delegate's. Because snapshot is inherited and built
 * on the count getters, a snapshot of the wrapper also includes the extra tally.
 */
package com.soldanor.h.subscription;

import com.soldanor.common.record.Record;
import com.soldanor.core.Request;
import com.soldanor.core.client.ClientContext;
import com.soldanor.core.data.RecordEntry;
import com.soldanor.map.ItemUpdate;
import com.soldanor.engine.map.MapException;
import com.soldanor.snapshot.RecordBase;

final class LayeredSubscription extends AbstractSubscription {
	
	/**
	 * Receives all behaviour other than counting, so closing, resetting or dispatching through the
	 * wrapper acts on this object.
	 */
	final AbstractSubscription delegate;
	
	/**
	 * Fixed counts added to the delegate's counts. They never change after construction, since
	 * Tally is immutable.
	 */
	final Tally extra;

	LayeredSubscription(SubscriptionContext context, AbstractSubscription delegate, Tally tally) {
		super(context);
		this.delegate = delegate;
		this.extra = tally;
	}

	@Override
	public void dispatch(ClientContext client, Record rootCamel) {
		this.delegate.dispatch(client, rootCamel);
	}

	@Override
	public long getInserted() {
		// Example: the delegate reports 5 inserts and extra holds 3, so 8 is returned. The updated
		// and deleted getters add up their counts the same way.
		return delegate.getInserted() + extra.getInserted();
	}
	
	@Override
	public long getUpdated() {
		return delegate.getUpdated() + extra.getUpdated();
	}

	@Override
	public long getDeleted() {
		return delegate.getDeleted() + extra.getDeleted();
	}
	
	@Override
	public void dispatchRecord(RecordEntry record) {
		this.delegate.dispatchRecord(record);
	}

	@Override
	public RecordEntry peekRecord() {
		return this.delegate.peekRecord();
	}

	@Override
	public int size() {
		return this.delegate.size();
	}

	@Override
	public void setLevel(int lcdLevel) {
		this.delegate.setLevel(lcdLevel);
	}

	@Override
	public void reset() {
		this.delegate.reset();
	}

	@Override
	public void setDeadline(long deadline) {
		this.delegate.setDeadline(deadline);
	}

	@Override
	public void dispatchAt(long timestamp, Record rootCamel) {
		this.delegate.dispatchAt(timestamp, rootCamel);
	}

	@Override
	public void execute(RecordBase record, boolean winRespect, Notification notification, ClientContext client, Record rootCamel)
			throws ItemUpdate, MapException {
		this.delegate.execute(record, winRespect, notification, client, rootCamel);
	}

	@Override
	public long getSent() {
		return this.delegate.getSent();
	}

	@Override
	public void setOffset(long offset) {
		this.delegate.setOffset(offset);
	}

	@Override
	public boolean isOpen() {
		return this.delegate.isOpen();
	}

	@Override
	public void applyRequest(Request update) {
		this.delegate.applyRequest(update);
	}

	@Override
	public void setActive(boolean active) {
		this.delegate.setActive(active);
	}

	@Override
	public void setPosition(long commandPosition, int key) {
		this.delegate.setPosition(commandPosition, key);
	}

	@Override
	public int getState() {
		return this.delegate.getState();
	}

	@Override
	public void close() {
		this.delegate.close();
	}

	@Override
	public void flush() {
		this.delegate.flush();
	}
}
