package com.soldanor.core.collections;

/**
 * The handle of an element added to a {@link NodeSet}, through which it is removed.
 */
public final class SetNode {
    final NodeSet<?> set;
    final long sequence;
    final Object value;

    SetNode(NodeSet<?> set, long sequence, Object value) {
        this.set = set;
        this.sequence = sequence;
        this.value = value;
    }

    public NodeSet<?> getSet() {
        return set;
    }

    /**
     * Removes the element from its set.
     *
     * @return the element, or null if it was already removed
     */
    public Object remove() {
        return set.removeNode(this) ? value : null;
    }
}
