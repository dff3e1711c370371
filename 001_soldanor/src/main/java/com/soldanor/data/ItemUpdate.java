package com.soldanor.data;

import com.soldanor.kernel.logging.Logger;

/**
 * A message a client sends on its session: its text, the name of the sequence it belongs to,
 * whether its sequence may be served out of order, its number in the sequence (null if it has
 * none) and whether the sequence starts at zero; {@code logger} is the logger of its request.
 */
public class ItemUpdate {

    private final ItemMessage message;
    private final String itemName;
    private final boolean unsequenced;
    private final Integer sequence;
    private final boolean snapshot;
    public Logger logger;

    public ItemUpdate(ItemMessage message, String itemName, boolean unsequenced, Integer sequence, boolean snapshot, Logger logger) {
        this.message = message;
        this.itemName = itemName;
        this.unsequenced = unsequenced;
        this.sequence = sequence;
        this.snapshot = snapshot;
        this.logger = logger;
    }

    public ItemMessage getMessage() {
        return message;
    }

    public String getItemName() {
        return itemName;
    }

    public boolean isUnsequenced() {
        return unsequenced;
    }

    public Integer getSequence() {
        return sequence;
    }

    /** Whether the sequence starts at zero (rather than at one). */
    public boolean isSnapshot() {
        return snapshot;
    }
}
