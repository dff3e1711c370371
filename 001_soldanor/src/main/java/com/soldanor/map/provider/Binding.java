package com.soldanor.map.provider;

import com.soldanor.h.subscription.Item;
import com.soldanor.interfaces.data.FailureException;
import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.interfaces.data.SmartDataProvider;
import com.soldanor.interfaces.data.SubscriptionException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds a data adapter of an adapter set to the tables that subscribe its items: the adapter is
 * asked for an item once, when the first table takes it, and released when the last one leaves;
 * its updates go to every subscribed item of every table.
 */
public class Binding implements ItemEventListener {

    private final String name;
    private final SmartDataProvider provider;
    private final Map<String, List<Item>> subscribers = new HashMap<>();
    private final Object subscribeLock = new Object();
    private volatile Throwable failure;

    public Binding(String name, SmartDataProvider provider) {
        this.name = name;
        this.provider = provider;
        if (provider != null) {
            provider.setListener(this);
        }
    }

    public String getName() {
        return name;
    }

    /** Whether a data adapter stands behind this binding. */
    public boolean isEnabled() {
        return provider != null && failure == null;
    }

    public boolean isSnapshotAvailable(String itemName) {
        try {
            return provider != null && provider.isSnapshotAvailable(itemName);
        } catch (SubscriptionException e) {
            return false;
        }
    }

    /** Adds an item of a table; the adapter is asked for the item if no table had it yet. */
    public void subscribe(Item item) throws SubscriptionException, FailureException {
        synchronized (subscribeLock) {
            String itemName = item.getInfo().name;
            boolean first;
            synchronized (subscribers) {
                List<Item> items = subscribers.get(itemName);
                first = items == null;
                if (first) {
                    items = new ArrayList<>();
                    subscribers.put(itemName, items);
                }
                items.add(item);
            }
            if (first) {
                try {
                    provider.subscribe(itemName, itemName, item.isSnapshotAvailable());
                } catch (SubscriptionException | FailureException | RuntimeException e) {
                    synchronized (subscribers) {
                        subscribers.remove(itemName);
                    }
                    throw e;
                }
            }
        }
    }

    /** Removes an item of a table; the adapter releases the item when no table has it any more. */
    public void unsubscribe(Item item) throws SubscriptionException, FailureException {
        String itemName = item.getInfo().name;
        boolean last = false;
        synchronized (subscribers) {
            List<Item> items = subscribers.get(itemName);
            if (items == null || !items.remove(item)) {
                return;
            }
            if (items.isEmpty()) {
                subscribers.remove(itemName);
                last = true;
            }
        }
        if (last) {
            provider.unsubscribe(itemName);
        }
    }

    /** The number of items the adapter is feeding. */
    public int getItemCount() {
        synchronized (subscribers) {
            return subscribers.size();
        }
    }

    @Override
    public void smartUpdate(Object itemHandle, Map event, boolean isSnapshot) {
        Item[] items;
        synchronized (subscribers) {
            List<Item> list = subscribers.get(String.valueOf(itemHandle));
            if (list == null) {
                return;
            }
            items = list.toArray(new Item[0]);
        }
        for (Item item : items) {
            item.onUpdate(event, isSnapshot);
        }
    }

    @Override
    public void failure(Throwable e) {
        this.failure = e;
    }
}
