/*
 * Drives a LoggerAdapter around the Logger2 named "adaptertest" and captures, with a handler, what
 * reaches the java.util.logging logger of the same name. The debug entry is not recorded at the
 * default level, the warning arrives as WARNING, and the fatal entry carries its exception.
 */
package com.soldanor.logging;

import static org.junit.Assert.*;

import com.soldanor.init.Logger2;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.Test;

public class LoggerAdapterTest {
    @Test
    public void sinkEntriesReachTheLoggerAtTheirLevels() {
        List<LogRecord> records = new ArrayList<>();
        Logger jul = Logger.getLogger("adaptertest");
        // Turning off parent handlers keeps the records off the console and leaves this handler
        // the only one that sees them.
        jul.setUseParentHandlers(false);
        jul.addHandler(new Handler() {
            public void publish(LogRecord r) {
                records.add(r);
            }

            public void flush() {
            }

            public void close() {
            }
        });
        LoggerAdapter sink = new LoggerAdapter(Logger2.getLogger("adaptertest"));
        sink.debug("hidden");
        sink.warn("w");
        IllegalStateException failure = new IllegalStateException();
        sink.fatal("f", failure);
        assertFalse(sink.isDebugEnabled());
        // Only two records arrive because the debug entry is dropped, matching isDebugEnabled
        // being false.
        assertEquals(2, records.size());
        assertEquals(Level.WARNING, records.get(0).getLevel());
        // Only the attached exception of the fatal entry is checked, by identity, not its level.
        assertSame(failure, records.get(1).getThrown());
    }
}
