package com.soldanor.logback_bridge;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Bridge from the server's log to the listeners that turn log records into item updates: while it
 * has listeners it is a handler of the root logger, and it hands every record it gets to each of
 * them.
 */
public final class ProducerAppenderBridge extends Handler {

    /** Told of every record that the server logs while it is added. */
    public interface Listener {
        void onLogRecord(LogRecord record);
    }

    private static final ProducerAppenderBridge instance = new ProducerAppenderBridge();

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private ProducerAppenderBridge() {
    }

    public static ProducerAppenderBridge getMyInstance() {
        return instance;
    }

    public synchronized void addListener(Listener listener) {
        if (listeners.isEmpty()) {
            Logger.getLogger("").addHandler(this);
        }
        listeners.add(listener);
    }

    public synchronized void removeListener(Listener listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            Logger.getLogger("").removeHandler(this);
        }
    }

    @Override
    public void publish(LogRecord record) {
        for (Listener listener : listeners) {
            listener.onLogRecord(record);
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
