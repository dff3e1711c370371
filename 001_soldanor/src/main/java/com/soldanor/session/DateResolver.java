package com.soldanor.session;

import com.soldanor.core.Resolver;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * Reads an HTTP date (RFC 1123 form, as HTTP/1.1 senders write it); a text that is no such date
 * gives null and a log entry on the session's logger.
 */
public class DateResolver implements Resolver<Date, RuntimeException> {
    private final ClientSession session;

    public DateResolver(ClientSession session) {
        this.session = session;
    }

    @Override
    public Date resolve(String text) {
        try {
            return Date.from(ZonedDateTime.parse(text.trim(), DateTimeFormatter.RFC_1123_DATE_TIME).toInstant());
        } catch (DateTimeParseException e) {
            session.logger.warn("Unreadable date: " + text);
            return null;
        }
    }
}
