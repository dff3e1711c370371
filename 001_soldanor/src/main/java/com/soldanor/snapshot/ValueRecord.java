/*
 * Base for records that keep the SubscriptionTable they were built against. createValue resolves a
 * field's entry through that table and then builds the value from it. getOwner and getSource both
 * return that same table.
 */
package com.soldanor.snapshot;

import com.soldanor.data.store.FieldValue;
import com.soldanor.handler.queue.Subscription;
import com.soldanor.interfaces.metadata.Mode;

public abstract class ValueRecord extends RecordBase {

    static final boolean assertionsDisabled = ! RecordBase.class.desiredAssertionStatus();



    private final SubscriptionTable owner;



    protected ValueRecord(Subscription subscription, long time, boolean delivered, Mode mode, SubscriptionTable fieldView) {
        super(subscription, time, delivered, mode);
        owner = fieldView;
    }



    protected FieldValue createValue(Object o, String field, boolean checkOnly) {
        // Table subclasses that ignore the field name give every field the same kind of entry.
        ResolvedEntry entry = owner.getOrCreate(field);
        return buildValue(o, entry, checkOnly);
    }



    @Override
    public SubscriptionTable getOwner() {
        return owner;
    }



    @Override
    public Object getSource() {
        return owner;
    }



    @Override
    public void checkOwner(Object currentSource) {
        // With assertions enabled, the given source must be this exact table instance.
        if (! assertionsDisabled && currentSource != owner) {
            throw new AssertionError();
        }
    }

}
