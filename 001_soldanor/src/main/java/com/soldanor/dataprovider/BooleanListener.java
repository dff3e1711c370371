/*
 * Turns a log message into an update holding a subject and a boolean value, each found by one of
 * the provider's patterns. A message lacking either, or whose trimmed value is not true or false
 * in any letter case, makes no update.
 */
package com.soldanor.dataprovider;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.LogRecord;

/** A log item that gets the records whose message gives a subject a true or false value. */
class BooleanListener extends EventRelay {

    BooleanListener(InternalDataProvider provider, Object itemHandle, boolean kafka) {
        super(provider, itemHandle, kafka);
    }

    @Override
    protected Map<String, String> toEvent(LogRecord record, String message) {
        String subject = find(InternalDataProvider.getSubjectPattern(), message);
        String value = find(InternalDataProvider.getValuePattern(), message);
        if (subject == null || value == null
                || !(value.trim().equalsIgnoreCase("true") || value.trim().equalsIgnoreCase("false"))) {
            return null;
        }
        Map<String, String> event = new HashMap<>();
        event.put("subject", subject);
        // Sends the value in one form: " True " becomes "true".
        event.put("value", Boolean.toString(Boolean.parseBoolean(value.trim())));
        return event;
    }
}
