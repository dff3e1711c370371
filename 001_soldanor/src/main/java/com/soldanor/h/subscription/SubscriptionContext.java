package com.soldanor.h.subscription;

import com.soldanor.d.s.ItemGroup;
import com.soldanor.interfaces.metadata.Mode;

/**
 * Immutable triple of item, index and metadata. Equality is decided by isSameAs, not equals.
 */
public final class SubscriptionContext {
	
	private final Item subscription;
	
	private final int index;
	
	private final ItemGroup metadata;
	
	public SubscriptionContext(Item subscription, int index, ItemGroup metadata) {
		this.subscription = subscription;
		this.index = index;
		this.metadata = metadata;
	}
	
	public final Item getSubscription() {
		return this.subscription;
	}
	
	public final int getIndex() {
		return this.index;
	}
	
	public final TableSubscription getItem() {
		return this.subscription.getTableSubscription();
	}
	
	public final ItemGroup getMetadata() {
		return this.metadata;
	}
	
	public final ItemGroup getItemTable() {
		return this.getItem().getItemGroup();
	}
	
	/**
	 * Metadata and mode are ignored here. The argument must not be null.
	 */
	public final boolean isSameAs(SubscriptionContext o) {
		if (this.index != o.index) {
			return false;
		} else {
			return this.getItem().isSameAs(o.getItem());
		}
	}
	
	public final ItemGroup getSchema() {
		return this.getItem().getListener().getTable();
	}
	
	public final String[] getFieldNames() {
		return this.getItem().getFieldNames();
	}

	/** The fields of the table; the table declares no field as binary. */
	public final FieldSchema getFieldSchema() {
		return new FieldSchema(this.getFieldNames(), new java.util.BitSet());
	}

	/** The key of the table in the messages: its id. */
	public final ItemGroup getTableKey() {
		return new ItemGroup(this.getItem().getTableId());
	}

	/** The key of the sub-table the item belongs to, or null. */
	public final ItemGroup getSubKey() {
		return this.metadata;
	}

	/** The key of the item in the messages: its position in the table. */
	public final ItemGroup getItemKey() {
		return new ItemGroup(this.index);
	}

	public final boolean hasMode(Mode mode) {
		// The mode is compared by identity with ==.
		return this.subscription.getMode() == mode;
	}
	
	public final boolean isLive() {
		return this.getItem().isDisposed();
	}
}
