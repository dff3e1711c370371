/*
 * Turns a log record into an event of two fields, subject and value, when the message yields both
 * and the value parses as a number; otherwise the record gives no event.
 */
package com.soldanor.dataprovider;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.LogRecord;

/** A log item that gets the records whose message gives a subject a numeric value. */
class NumberListener extends EventRelay {

    NumberListener(InternalDataProvider provider, Object itemHandle, boolean kafka) {
        super(provider, itemHandle, kafka);
    }

    @Override
    protected Map<String, String> toEvent(LogRecord record, String message) {
        String subject = find(InternalDataProvider.getSubjectPattern(), message);
        String value = find(InternalDataProvider.getValuePattern(), message);
        if (subject == null || value == null) {
            return null;
        }
        try {
            // Normalizes the value through Double, so " 42 " is sent as "42.0", and a value that
            // is not a number drops the record.
            value = Double.valueOf(value.trim()).toString();
        } catch (NumberFormatException e) {
            return null;
        }
        Map<String, String> event = new HashMap<>();
        event.put("subject", subject);
        event.put("value", value);
        return event;
    }
}
