package com.soldanor.dataprovider;

import com.soldanor.logback_bridge.ProducerAppenderBridge;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Relays the server's log records to a log item of the internal data provider: each record that the
 * item takes becomes an update of the item. A pair of items shares each kind of relay: one takes the
 * records of the Kafka connector's loggers, the other the rest. Records below INFO are taken only
 * when the provider's setting enables them.
 */
abstract class EventRelay implements ProducerAppenderBridge.Listener {
    private static final SimpleFormatter formatter = new SimpleFormatter();

    protected final InternalDataProvider provider;
    protected final Object itemHandle;
    protected final boolean kafka;

    EventRelay(InternalDataProvider provider, Object itemHandle, boolean kafka) {
        this.provider = provider;
        this.itemHandle = itemHandle;
        this.kafka = kafka;
    }

    @Override
    public void onLogRecord(LogRecord record) {
        if (record.getLevel().intValue() < Level.INFO.intValue() && !InternalDataProvider.getEnabled()) {
            return;
        }
        String loggerName = record.getLoggerName();
        if (kafka != (loggerName != null && loggerName.toLowerCase().contains("kafka"))) {
            return;
        }
        Map<String, String> event = toEvent(record, formatter.formatMessage(record));
        if (event != null) {
            InternalDataProvider.getListener(provider).smartUpdate(itemHandle, event, false);
        }
    }

    /** The update that the record makes, or null if it makes none. */
    protected abstract Map<String, String> toEvent(LogRecord record, String message);

    /** The first match of the pattern in the text (its first group, if it has one), or null. */
    static String find(Pattern pattern, String text) {
        Matcher m = pattern.matcher(text);
        if (!m.find()) {
            return null;
        }
        return m.groupCount() > 0 ? m.group(1) : m.group();
    }
}
