/*
 * Record backed by an indexed event, with one cached FieldValue slot per index. It is filled
 * eagerly by populate unless lazyPopulation is set. In lazy mode getValue builds each slot on
 * first use under a lock on the array and caches a marker for absent values.
 */
package com.soldanor.snapshot;

import com.soldanor.data.store.FieldValue;
import com.soldanor.handler.queue.Subscription;
import com.soldanor.interfaces.data.IndexedItemEvent;
import com.soldanor.interfaces.metadata.Mode;

public class IndexedItemRecord extends ValueRecord {

    private final IndexedItemEvent event;
    private final FieldValue[] values;

    public IndexedItemRecord(Subscription subscription, IndexedItemEvent listEvent, SubscriptionTable fieldView, long time, boolean delivered, Mode mode) {
        super(subscription, time, delivered, mode, fieldView);
        // Sized maximumIndex + 1 so every index from 0 to the maximum has a slot.
        this.values = new FieldValue[listEvent.getMaximumIndex() + 1];
        this.event = listEvent;
    }



    @Override
    public void populate(boolean checkOnly) {
        final boolean proceed = ControlFlags.isLooping();
        // In lazy mode populate does nothing and the slots are built by getValue.
        if (! lazyPopulation) {
            int maximumIndex = event.getMaximumIndex();
            for (int i = 0;  i <= maximumIndex;  i++) {
                String field = event.getName(i);
                // Null names or null values leave the slot null, which eager getValue returns as
                // null.
                if (field != null) {
                    Object value = event.getValue(i);
                    if (value != null) {
                        values[i] = createValue(value, field, checkOnly);
                    }
                }
                if (! proceed) {
                    break;
                }
            }
        }
    }



    @Override
    public FieldValue getValue(String field) {
        final boolean bypass = ControlFlags.isBypassed();
        int index = event.getIndex(field);
        // An unknown field returns null before the array is touched.
        if (index < 0) {  // error
            return null;
        }

        if (lazyPopulation) {
            FieldValue value;
            // Locking the array means concurrent callers build a slot once and see the stored
            // value.
            synchronized (values) {
                value = values[index];
                if (value == null) {
                    Object o = event.getValue(index);
                    boolean check = false;
                    // Caching the marker for a null value stops later calls from reading the event
                    // again. In bypass mode createValue is still attempted with null.
                    if (o == null) {
                        value = nullMarker;
                    }
                    if (o != null || bypass) {
                        value = createValue(o, field, check);
                        // A failed build is also cached as the marker, so it is not retried.
                        if (value == null) {  // error
                            value = nullMarker;  // switch to dummy value
                        }
                    }
                    values[index] = value;
                }
                // implicit memory barrier
            }
            assert value != null;
            // The marker is turned back into null for callers.
            return (value != nullMarker ? value : null);
        }
        else {
            return values[index];
        }
    }



    @Override
    public String toString() {
        return Describer.describeIndexed(event);
    }

}
