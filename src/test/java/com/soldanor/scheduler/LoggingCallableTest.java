/*
 * Checks that LoggingCallable.call returns whatever compute returns, and returns null instead of
 * propagating when compute throws.
 */
package com.soldanor.scheduler;

import static org.junit.Assert.*;

import org.junit.Test;

public class LoggingCallableTest {
    @Test
    public void givesTheResultOrLogsTheFailureAndGivesNull() {
        LoggingCallable<String> ok = new LoggingCallable<String>(false) {
            protected String compute() {
                return "done";
            }
        };
        LoggingCallable<String> failing = new LoggingCallable<String>(false) {
            protected String compute() {
                throw new IllegalStateException("expected in test");
            }
        };
        assertEquals("done", ok.call());
        assertNull(failing.call());
    }
}
