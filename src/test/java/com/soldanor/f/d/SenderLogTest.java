/*
 * Checks that a sender log writes to the standard logger of the same name, prefixes each message
 * with its sender and that sender's attributes in brackets, and drops entries below the logger's
 * level. It also checks that a child log keeps an adopted writer's sender under the child's dotted
 * logger name.
 */
package com.soldanor.f.d;

import static org.junit.Assert.assertEquals;

import com.soldanor.init.LogLevel;
import com.soldanor.init.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class SenderLogTest {
    @Test
    public void entriesCarryTheSenderAndHonourTheLevel() {
        List<String> entries = new ArrayList<>();
        Logger jul = Logger.getLogger("r002.fd");
        // Parent handlers are cut off and the level set to INFO, so only this handler sees the
        // records and the DEBUG entry is dropped.
        jul.setUseParentHandlers(false);
        jul.setLevel(Level.INFO);
        jul.addHandler(new Handler() {
            public void publish(LogRecord r) { entries.add(r.getLoggerName() + "|" + r.getMessage()); }
            public void flush() { }
            public void close() { }
        });
        SenderLog log = new SenderLog(Logger2.getLogger("r002.fd"));
        log.log(LogLevel.WARN, "full", "queue");
        log.log(LogLevel.DEBUG, "hidden", "queue");
        SenderWriter conn = log.writer("conn", (AttributedSender) attributes -> attributes.add("id", "7"));
        log.log(LogLevel.ERROR, "lost", conn);
        log.child("child").adopt(conn).write(LogLevel.INFO, "moved");
        assertEquals(List.of("r002.fd|queue: full", "r002.fd|conn [id=7]: lost", "r002.fd.child|conn [id=7]: moved"),
                entries);
    }
}
