/*
 * Record whose fields come from a map of field names to values. Populate walks the pending
 * entries, adding each through ItemsBase.addField, then clears pending while source keeps the map.
 */
package com.soldanor.snapshot;

import com.soldanor.handler.queue.Subscription;
import com.soldanor.interfaces.metadata.Mode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class MapRecord extends ItemsBase {

    /*package*/ final Map source;

    private Map pending;  // this field tracks the phase and enables garbage-collect collectable later



    /*package*/ MapRecord(Subscription subscription, long time, boolean initial, Mode mode, HashMap<String,Integer> listLinks, SubscriptionTable fieldView, Map listEvents) {
        super(subscription, time, initial, mode, listLinks, fieldView, null);
        source = listEvents;
        // Pending starts as the same map, and clearing it marks population as done. A second
        // populate call then throws NullPointerException.
        pending = source;
    }



    @Override
    public void populate(boolean checkOnly) {
        final boolean proceed = ControlFlags.isLooping();
        for ( Iterator iterator = pending.entrySet().iterator();  iterator.hasNext();  ) {
            Map.Entry entry = (Map.Entry)iterator.next();
            String field = (String)entry.getKey();
            ItemsBase.addField(this, field, entry.getValue(), checkOnly);
            // When looping is off, only the first entry is added.
            if (! proceed) {
                break;
            }
        }
        pending = null;
    }

}
