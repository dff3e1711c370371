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

public class lTest {
    @Test
    public void entriesCarryTheSenderAndHonourTheLevel() {
        List<String> entries = new ArrayList<>();
        Logger jul = Logger.getLogger("r002.fd");
        jul.setUseParentHandlers(false);
        jul.setLevel(Level.INFO);
        jul.addHandler(new Handler() {
            public void publish(LogRecord r) { entries.add(r.getLoggerName() + "|" + r.getMessage()); }
            public void flush() { }
            public void close() { }
        });
        l log = new l(Logger2.getLogger("r002.fd"));
        log.a(LogLevel.WARN, "full", "queue");
        log.a(LogLevel.DEBUG, "hidden", "queue");
        v conn = log.a("conn", (n) attributes -> attributes.a("id", "7"));
        log.a(LogLevel.ERROR, "lost", conn);
        log.a("child").a(conn).a(LogLevel.INFO, "moved");
        assertEquals(List.of("r002.fd|queue: full", "r002.fd|conn [id=7]: lost", "r002.fd.child|conn [id=7]: moved"),
                entries);
    }
}
