/*
 * Immutable triple of insert, update and delete counts, used as a frozen snapshot of a
 * subscription's counters and as the fixed extra a layered subscription adds.
 */
package com.soldanor.h.subscription;

public final class Tally {
	
	private final long inserted;
	
	private final long updated; 
	
	private final long deleted;
	
	public Tally(long inserted, long updated, long deleted) {
		this.inserted = inserted;
		this.updated = updated;
		this.deleted = deleted;
	}

	public long getInserted() {
		return this.inserted;
	}

	public long getUpdated() {
		return this.updated;
	}

	public long getDeleted() {
		return this.deleted;
	}
}
