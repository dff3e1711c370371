/*
 * Checks that SuppressibleLogger drops warnings and reports warn as disabled while isSuppressed is
 * true, and otherwise forwards to its delegate.
 */
package com.soldanor.core.logging;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class SuppressibleLoggerTest {
    @Test
    public void forwardsOnlyWhileNotSuppressed() {
        List<String> seen = new ArrayList<>();
        Logger2 delegate = new Logger2("sup") {
            @Override
            public void warn(String msg, Object... parms) {
                // Records the message plus the parameter count, so "b" with two parameters becomes
                // b2.
                seen.add(msg + parms.length);
            }

            @Override
            public boolean isWarnEnabled() {
                return true;
            }
        };
        boolean[] quiet = {true};
        // isSuppressed is read on each call, so flipping quiet takes effect at once.
        SuppressibleLogger logger = new SuppressibleLogger(delegate) {
            @Override
            public boolean isSuppressed() {
                return quiet[0];
            }
        };
        logger.warn("a", 1, 2);
        assertFalse(logger.isWarnEnabled());
        quiet[0] = false;
        logger.warn("b", 1, 2);
        assertTrue(logger.isWarnEnabled());
        assertEquals(List.of("b2"), seen);
    }
}
