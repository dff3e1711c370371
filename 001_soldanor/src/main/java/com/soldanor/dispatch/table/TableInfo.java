package com.soldanor.dispatch.table;

import com.soldanor.events.UpdateEvent;

import java.util.LinkedHashMap;
import java.util.Map;

/** The fields a subscription asked for; an update is cut down to them before it is sent. */
public class TableInfo {
    private final String[] fields;

    public TableInfo(String... fields) {
        this.fields = fields;
    }

    /**
     * The update restricted to the subscribed fields, or null when it carries none of them (a snapshot event is
     * kept). Events without fields (markers, composites) pass as they are.
     */
    public UpdateEvent select(UpdateEvent update) {
        Map<String, String> all = update.getFields();
        if (all == null) {
            return update;
        }
        Map<String, String> selected = new LinkedHashMap<>();
        for (String field : fields) {
            if (all.containsKey(field)) {
                selected.put(field, all.get(field));
            }
        }
        if (selected.isEmpty() && !update.isSnapshot()) {
            return null;
        }
        return new UpdateEvent(selected, update.getSequence(), update.getMode(), update.isSnapshot());
    }
}
