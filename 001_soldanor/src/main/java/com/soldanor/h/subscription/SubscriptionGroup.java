/*
 * Collects the table subscriptions registered under one table id and carries the settings they
 * share: schema, priority, filters, name, sink and an active flag. create builds a ready group
 * holding a single item, while add lets callers assemble larger groups, with each added item
 * getting this group as its listener. getTableInfos turns the items into TableInfo entries for a
 * writer. A status value, changed under the items list as lock, combines with the name to give the
 * running, awaiting-bind and idle states, and awaitStatus lets threads block until a status is
 * set.
 */
package com.soldanor.h.subscription;

import com.soldanor.common.ConfigException;
import com.soldanor.util.MimeType;
import com.soldanor.d.s.ItemEventCallback;
import com.soldanor.d.s.ItemGroup;
import com.soldanor.scheduler.ConnectionHost;
import com.soldanor.core.Filter;
import com.soldanor.map.ClientContext;
import com.soldanor.map.SubscriptionRequest;
import com.soldanor.interfaces.metadata.TableInfo;
import com.soldanor.protocol.errors.SubscriptionException;

import java.util.Iterator;
import java.util.LinkedList;

public class SubscriptionGroup {

	private final int groupId;
	
	private final ItemGroup table;
	
	/**
	 * Members of the group in insertion order; the list also serves as the monitor for status
	 * changes and waits.
	 */
	private final LinkedList<TableSubscription> items;
	
	/**
	 * Volatile, so getStatus and the state checks read the latest value without taking the lock. 0
	 * is the initial value, which awaitStatus waits out.
	 */
	private volatile int status;
	
	private ItemGroup schema;
	private Integer priority;
	private ConnectionHost sink;
	/**
	 * Built lazily by getTableInfos for the case of one item with a receiver, and reused by later
	 * calls.
	 */
	private SubscriptionRequest tableFactory;
	private Filter filter;
	private Filter[] filters;
	private String name; 
	private boolean active;

	
	public SubscriptionGroup(int tableId, ItemGroup schema) {
		this.status = 0;
		this.groupId = tableId;
		this.table = new ItemGroup(tableId);
		this.items = new LinkedList<TableSubscription>();
		this.schema = schema;
		this.filter = null;
		this.filters = null;
		this.active = false;
		this.priority = null;
		this.name = null;
		this.tableFactory = null;
	}
	
	/**
	 * Builds a group with exactly one item, numbered 1, and sets the given writer as its sink.
	 * Position example: when command-aware, a null position gives 0 and 7 gives 7; when not
	 * command-aware it gives -1, and with assertions on the position must then be null. dpin is
	 * inverted into setActivated, and a null dpin or lpin leaves that setting of the item
	 * untouched.
	 */
	public static SubscriptionGroup create(int tableId, String name, MimeType dataType, MimeType subscriptionType, String[] fieldNames, int[] itemPositions, long[] maxQueueLengths, MimeType requestType, String[] requestParams, ClientContext factory, MimeType tableType, boolean twoLevel, boolean commandAware, Integer position, Boolean dpin, Boolean lpin, boolean disposable, ConnectionHost writer) throws SubscriptionException, ConfigException {
		SubscriptionGroup tableGroup = new SubscriptionGroup(tableId, null);
		TableSubscription item = new TableSubscription(1, name, dataType, requestType, requestParams, subscriptionType, fieldNames, itemPositions, maxQueueLengths, tableType, factory);
		item.setListener(tableGroup);
		// Disposal happens before the item joins the group, so a failure here ends creation before
		// any group setting is made.
		if (disposable) {
			try {
				item.dispose();
			} catch (SubscriptionException e) {
				throw wrapError(e);
			}
		}
		try {
			tableGroup.add(item);
			tableGroup.setSink(writer);
			int pos = commandAware ? ((position != null) ? position : 0) : -1;
			if (!commandAware) {
				assert !(position != null);
			}
			item.setCommandPosition(pos);
			item.setSnapshot(twoLevel);
			if (dpin != null) {
				item.setActivated(!dpin);
			}
			if (lpin != null) {
				item.setActive(lpin);
			}
		} catch (SubscriptionException e) {
			throw wrapError(e);
		}
		return tableGroup;
	}
	
	private Object getLock() {
		return this.items;
	}
	
	/**
	 * Also rebinds the item's listener to this group. Nothing checks for duplicates, so adding the
	 * same item twice lists it twice.
	 */
	public void add(TableSubscription item) {
		this.items.add(item);
		item.setListener(this);
	}
	
	public void setSchema(ItemGroup schema) {
		this.schema = schema;
	}
	
	public void setPriority(Integer deliveryPriority) {
		this.priority = deliveryPriority;
	}
	
	public void setFilter(Filter filter) {
		this.filter = filter;
	}
	
	public void setFilters(Filter... filters) {
		this.filters = filters;
	}
	
	public void setSink(ConnectionHost writer) {
		this.sink = writer;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public ItemGroup getTable() {
		return this.table;
	}
	
	public int getGroupId() {
		return this.groupId;
	}

	public ItemGroup getSchema() {
		return this.schema;
	}
	
	public Integer getPriority() {
		return this.priority;
	}
	
	public Filter getFilter() {
		return this.filter;
	}
	
	public Filter[] getFilters() {
		return this.filters;
	}
	
	public String getName() {
		return this.name;
	}
	
	public ConnectionHost getSink() {
		return this.sink;
	}
	
	public Iterator<TableSubscription> iterator() {
		return this.items.iterator();
	}

	/**
	 * Returns null for zero or several items, and also when the single item's getItemGroup is
	 * non-null.
	 */
	public TableSubscription getSingleItem() {
		if (this.items.size() != 1) {
			return null;
		}
		TableSubscription item = this.items.getFirst();
		if (item.getItemGroup() != null) {
			return null;
		}
		return item;
	}
	
	/**
	 * Compares group ids only, not items or state.
	 */
	public boolean sameGroupAs(SubscriptionGroup item) {
		return this.groupId == item.groupId;
	}
		
	public boolean isEmpty() {
		return this.items.isEmpty();
	}

	public boolean anyItemActive() {
		for (Iterator<TableSubscription> i = this.items.iterator(); i.hasNext();) {
			TableSubscription item = i.next();
			if (item.isActive()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Items without a callback are skipped, so an empty group, or one whose items all lack
	 * callbacks, returns true. The first callback that source does not match returns false.
	 */
	public boolean allItemsMatch(ItemEventCallback source) {
		for (Iterator<TableSubscription> i = this.items.iterator(); i.hasNext();) {
			TableSubscription item = i.next();
			ItemEventCallback other = item.getCallback();
			if (other == null) {
				continue;
			}
			if (source.matches(other)) {
				continue;
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Calls releaseAdapters on each item; the items stay in the group.
	 */
	public void flushItems() {
		for (Iterator<TableSubscription> i = this.iterator(); i.hasNext();) {
			i.next().releaseAdapters();
		}
	}

	/**
	 * Produces one TableInfo per item, in list order.
	 */
	public TableInfo[] getTableInfos(boolean snapshot, Receiver dest, ConnectionHost writer) {
		TableInfo[] tables = new TableInfo[this.items.size()];
		// a shared request is only used for a single table with a receiver
		boolean single = dest != null && tables.length == 1;
		// Example: with a receiver and one item, the first call builds a GroupRequest and the item
		// gets it. With two items or no receiver, each item gets null and no request is built.
		if (single && this.tableFactory == null) {
			this.tableFactory = new GroupRequest(this, dest);
		}
		int j = 0;
		for (Iterator<TableSubscription> i = this.iterator(); i.hasNext();) {
			TableSubscription item = i.next();
			tables[j++] = item.toTableInfo(snapshot, single ? this.tableFactory : null, writer);
		}
		return tables;
	}
	
	/**
	 * A positive status requires a name (checked by assertion). The status is set under the items
	 * lock, and notifyAll wakes every thread blocked in awaitStatus so it checks the status again.
	 */
	public void setStatus(int status) {
		assert status <= 0 || this.name != null;
		synchronized (getLock()) {
			this.status = status;
			getLock().notifyAll();
		}
	}

	/**
	 * Clearing the name turns a running group into one awaiting bind, because the status stays
	 * positive.
	 */
	public void unbind() {
		assert this.isRunning();
		this.name = null;
	}
	
	public int getStatus() {
		return this.status;
	}
	
	/**
	 * Example: status 1 with a name set is running, status 1 with a null name is awaiting bind,
	 * and status 0 or below is idle whatever the name.
	 */
	public boolean isRunning() {
		return this.status > 0 && this.name != null;
	}

	public boolean isIdle() {
		return this.status <= 0;
	}

	public boolean isAwaitingBind() {
		return this.status > 0 && this.name == null;
	}

	/**
	 * Blocks until setStatus has stored any nonzero status, including a negative one, and returns
	 * at once if one is already set.
	 */
	public void awaitStatus() {
		synchronized (getLock()) {
			while (this.status == 0) {
				try {
					getLock().wait();
				} catch (InterruptedException e) {
					// interruptions are ignored, the status is checked again
				}
			}
		}
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}
	
	public boolean isActive() {
		return this.active;
	}
	
	static ItemGroup tableOf(SubscriptionGroup tableGroup) {
		return tableGroup.table;
	}
	
	/**
	 * Returns the same exception instance, so callers rethrow the original.
	 */
	private static SubscriptionException wrapError(SubscriptionException e) {
		return e;
	}
	
}
