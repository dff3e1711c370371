package com.soldanor.dataprovider;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.LogRecord;

/** A log item that gets the records whose message holds a key, as the key and the message. */
class KeyListener extends EventRelay {

    KeyListener(InternalDataProvider provider, Object itemHandle, boolean kafka) {
        super(provider, itemHandle, kafka);
    }

    @Override
    protected Map<String, String> toEvent(LogRecord record, String message) {
        String key = find(InternalDataProvider.getKeyPattern(), message);
        if (key == null) {
            return null;
        }
        Map<String, String> event = new HashMap<>();
        event.put("key", key);
        event.put("message", message);
        return event;
    }
}
