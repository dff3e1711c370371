package com.soldanor.snapshot;

import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.map.ClientContext;

import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the server allows for an item of a data adapter whatever session asks: the modes it may
 * be subscribed in and the frequency its updates are filtered at (0: unfiltered). An item that
 * was not restricted may be subscribed in every mode, unfiltered.
 */
public final class SubscriptionManager {

    private static final SubscriptionManager instance = new SubscriptionManager();

    private final ConcurrentHashMap<String, Set<Mode>> modes = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Double> frequencies = new ConcurrentHashMap<>();

    private SubscriptionManager() {
    }

    public static SubscriptionManager getInstance() {
        return instance;
    }

    private static String key(String itemName, ClientContext context) {
        return context.name + '\u0000' + itemName;
    }

    public void setAllowedModes(String itemName, ClientContext context, Set<Mode> allowed) {
        modes.put(key(itemName, context), EnumSet.copyOf(allowed));
    }

    public boolean isModeAllowed(String itemName, ClientContext context, Mode mode) {
        Set<Mode> allowed = modes.get(key(itemName, context));
        return allowed == null || allowed.contains(mode);
    }

    public void setFrequency(String itemName, ClientContext context, double frequency) {
        frequencies.put(key(itemName, context), frequency);
    }

    public double getFrequency(String itemName, ClientContext context) {
        Double frequency = frequencies.get(key(itemName, context));
        return frequency == null ? 0.0 : frequency;
    }
}
