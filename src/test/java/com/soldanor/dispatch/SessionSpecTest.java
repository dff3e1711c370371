/*
 * Checks that a SessionSpec built with true makes a delayed timer whose subscription text ends
 * with the given value, while one built with false makes none and reports polling.
 */
package com.soldanor.dispatch;

import static org.junit.Assert.*;

import com.soldanor.session.listener.ActiveSubscription;
import org.junit.Test;

public class SessionSpecTest {
    @Test
    public void delayedTimerOnlyForASecureSpecCarryingItsOrigin() {
        ActiveSubscription timer = (ActiveSubscription) new SessionSpec(true, null).createDelayedTimer(1234L, false);
        assertTrue(timer.getSubscription().toString().endsWith("1234"));
        assertNull(new SessionSpec(false, null).createDelayedTimer(1234L, false));
        assertTrue(new SessionSpec(false, null).isPolling());
    }
}
