package com.soldanor.scheduling;

import static org.junit.Assert.*;

import com.soldanor.session2.InvalidSessionException;
import org.junit.Test;

public class GuardedUpdateTest {
    private final SessionContext.Bandwidth bandwidth = new SessionContext.Bandwidth(1.0f);
    private final SessionContext session = new SessionContext("S1", new SessionContext.Settings("srv", bandwidth));

    /**
     * Each call makes a fresh GuardedUpdate whose doUpdate runs the given work and nothing else.
     */
    private GuardedUpdate update(Runnable work) {
        return new GuardedUpdate(session) {
            public void doUpdate() {
                work.run();
            }
        };
    }

    @Test
    public void reRegistersTheRateWhenItChangesAndRefusesClosedSessions() throws Exception {
        session.getStatus().setOpen(true);
        session.registerRate(1.0f);
        // The frequency goes from 1.0 to 2.5 inside the update, and the registered rate is
        // expected to follow it to 2.5.
        update(() -> bandwidth.setFrequency(2.5f)).apply();
        assertEquals(2.5, session.getRegisteredRate(), 1e-6);
        // Marking the status not open inside the update is expected to drop the registered rate to
        // 0.
        update(() -> session.getStatus().setOpen(false)).apply();
        assertEquals(0.0, session.getRegisteredRate(), 1e-6);

        // The close code 7 must come back in the exception, together with the session name S1.
        session.getStatus().close(7);
        boolean[] ran = {false};
        try {
            update(() -> ran[0] = true).apply();
            fail();
        } catch (InvalidSessionException e) {
            assertEquals(7, e.getCode());
            assertEquals("S1", e.getSessionName());
        }
        // ran is still false, which shows the refusal happens before doUpdate is reached.
        assertFalse(ran[0]);
    }
}
