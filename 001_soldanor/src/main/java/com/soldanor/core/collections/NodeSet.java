package com.soldanor.core.collections;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A concurrent set of elements kept in the order they were added; adding gives a
 * {@link SetNode} that removes the element in constant time whatever its position.
 *
 * @param <E> the type of the elements
 */
public class NodeSet<E> implements Iterable<E> {
    private final ConcurrentSkipListMap<Long, SetNode> nodes = new ConcurrentSkipListMap<>();
    private final AtomicLong sequence = new AtomicLong();

    public SetNode add(E element) {
        SetNode node = new SetNode(this, sequence.incrementAndGet(), element);
        nodes.put(node.sequence, node);
        return node;
    }

    /** The oldest element, or null if the set is empty. */
    @SuppressWarnings("unchecked")
    public E first() {
        Map.Entry<Long, SetNode> entry = nodes.firstEntry();
        return entry == null ? null : (E) entry.getValue().value;
    }

    public int size() {
        return nodes.size();
    }

    public boolean isEmpty() {
        return nodes.isEmpty();
    }

    boolean removeNode(SetNode node) {
        return nodes.remove(node.sequence, node);
    }

    /** The elements from the oldest on (weakly consistent). */
    @Override
    public Iterator<E> iterator() {
        Iterator<SetNode> it = nodes.values().iterator();
        return new Iterator<E>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @SuppressWarnings("unchecked")
            @Override
            public E next() {
                return (E) it.next().value;
            }
        };
    }
}
