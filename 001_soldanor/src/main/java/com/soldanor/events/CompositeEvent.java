package com.soldanor.events;

import com.soldanor.interfaces.metadata.Mode;

import java.util.Map;

/** Several updates of an item that arrived as one. */
public class CompositeEvent extends UpdateEvent {
    private final UpdateEvent[] events;

    public CompositeEvent(Map<String, String> fields, long sequence, Mode mode, UpdateEvent[] events) {
        super(fields, sequence, mode);
        this.events = events;
    }

    public UpdateEvent[] getEvents() {
        return events;
    }
}
