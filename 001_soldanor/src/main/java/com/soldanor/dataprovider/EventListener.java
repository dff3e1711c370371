package com.soldanor.dataprovider;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.LogRecord;

/** A log item that gets every record as it is: time, level, logger and message. */
class EventListener extends EventRelay {

    EventListener(InternalDataProvider provider, Object itemHandle, boolean kafka) {
        super(provider, itemHandle, kafka);
    }

    @Override
    protected Map<String, String> toEvent(LogRecord record, String message) {
        Map<String, String> event = new HashMap<>();
        event.put("time", Long.toString(record.getMillis()));
        event.put("level", record.getLevel().getName());
        event.put("logger", record.getLoggerName());
        event.put("message", message);
        return event;
    }
}
