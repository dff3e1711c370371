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

	/** The key of the item in the messages; depends only on the (final) index. */
	private final ItemGroup itemKey;

	/*
	 * Built on first use and kept. Both classes have only final fields, so a racy publication is
	 * safe: at worst two threads each build an equal instance. The table key is built lazily (not
	 * in the constructor) so that constructing a context never touches the subscription.
	 */
	private ItemGroup tableKey;

	private FieldSchema fieldSchema;
	
	public SubscriptionContext(Item subscription, int index, ItemGroup metadata) {
		this.subscription = subscription;
		this.index = index;
		this.metadata = metadata;
		this.itemKey = new ItemGroup(index);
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
		// The table's field names may be replaced (TableSubscription.subscribe reassigns them),
		// so the kept schema is reused only while it holds the very same array.
		String[] names = this.getFieldNames();
		FieldSchema schema = this.fieldSchema;
		if (schema == null || schema.getNames() != names) {
			schema = new FieldSchema(names, new java.util.BitSet());
			this.fieldSchema = schema;
		}
		return schema;
	}

	/** The key of the table in the messages: its id. */
	public final ItemGroup getTableKey() {
		// The subscription, its table and the table's id are all final.
		ItemGroup key = this.tableKey;
		if (key == null) {
			key = new ItemGroup(this.getItem().getTableId());
			this.tableKey = key;
		}
		return key;
	}

	/** The key of the sub-table the item belongs to, or null. */
	public final ItemGroup getSubKey() {
		return this.metadata;
	}

	/** The key of the item in the messages: its position in the table. */
	public final ItemGroup getItemKey() {
		return this.itemKey;
	}

	public final boolean hasMode(Mode mode) {
		// The mode is compared by identity with ==.
		return this.subscription.getMode() == mode;
	}
	
	public final boolean isLive() {
		return !this.getItem().isDisposed();
	}
}
