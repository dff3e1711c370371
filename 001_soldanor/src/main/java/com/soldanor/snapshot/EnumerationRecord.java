/*
 * Record that fills its fields by walking an enumeration of names and reading each value from the
 * old-style event. Populate consumes the enumeration once, then drops both references.
 */
package com.soldanor.snapshot;

import com.soldanor.handler.queue.Subscription;
import com.soldanor.interfaces.data.OldItemEvent;
import com.soldanor.interfaces.metadata.Mode;

import java.util.Enumeration;
import java.util.HashMap;

class EnumerationRecord extends ItemsBase {

    private OldItemEvent event;
    private Enumeration names;



    EnumerationRecord(Subscription subscription, long time, boolean initial, Mode mode, OldItemEvent oldEvent, SubscriptionTable fieldView, HashMap<String,Integer> listLinks, Enumeration listNames) {
        super(subscription, time, initial, mode, listLinks, fieldView, null);
        event = oldEvent;
        names = listNames;
    }



    @Override
    public void populate(boolean checkOnly) {
        final boolean proceed = ControlFlags.isLooping();
        while (names.hasMoreElements()) {
            String field = (String)names.nextElement();
            ItemsBase.addField(this, field, event.getValue(field), checkOnly);
            // When looping is off, only the first name is added.
            if (! proceed) {
                break;
            }
        }
        // With both references cleared, a second populate call fails with NullPointerException.
        event = null;
        names = null;
    }

}
