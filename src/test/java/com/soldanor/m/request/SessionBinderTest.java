/*
 * Exercises SessionBinder directly against a ServerContext registered once for the class. It
 * covers creating sessions under a maximum, rebinding by id, closing, and the sweep of idle
 * sessions. The create and bind helpers build bare CallGuards and call the binder without any
 * request handler. The single test runs its steps in order because they share the context's table
 * and configuration, and tearDown stops the context and its timer after the class.
 */
package com.soldanor.m.request;

import com.soldanor.client.settings.IoStatus;
import com.soldanor.concurrent.TaskScheduler;
import com.soldanor.core.Services;
import com.soldanor.core.io.Transport;
import com.soldanor.engine.request.ClientRequest;
import com.soldanor.init.Logger2;
import com.soldanor.protocol.CreateRequest;
import com.soldanor.protocol.ErrorCode;
import com.soldanor.protocol.RebindRequest;
import com.soldanor.protocol.RequestParameters;
import com.soldanor.protocol.errors.ProtocolException;
import com.soldanor.registry.ServerCore;
import com.soldanor.server.ClientInfo;
import com.soldanor.server.errors.RebindException;
import com.soldanor.subscription3.CallGuard;
import com.soldanor.util.log.RequestLog;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.*;

public class SessionBinderTest {
    private static ServerCore core;
    private static TaskScheduler timer;
    private static ServerContext context;

    @BeforeClass
    public static void setUp() {
        core = new ServerCore("test", 0);
        timer = new TaskScheduler("sessions-test");
        context = new ServerContext(core, timer, 0, 50);
        // SessionBinder.getContext() in the test is expected to return this registered context.
        Services.register(ServerContext.class, context);
    }

    @AfterClass
    public static void tearDown() {
        // Both the context and its timer are stopped, so no sweep keeps running after the class.
        context.stop();
        timer.stop();
    }

    private static CallGuard guard() {
        return new CallGuard(new Transport(new Transport.Remote("127.0.0.1", 40000, null), new Transport.Client("test")),
                new CallGuard.Listener(new CallGuard.Listener.Settings(null, 60000, 0)),
                new CallGuard.RequestState(new ClientInfo("client", "1", null)), new RequestLog(Logger2.getLogger("test")));
    }

    /**
     * idle is handed to SessionOptions, and the last step passes 100 to get a session that the
     * sweep closes within the test's 600 ms wait.
     */
    private static Session create(Long idle) throws Exception {
        CreateRequest request = new CreateRequest(new RequestParameters("1", new ClientRequest("user", "group"), new HashMap()), null);
        return new SessionBinder().bindSession(request, guard(), new SessionOptions(false, idle, null, false));
    }

    private static Session bind(String id) throws Exception {
        SessionBinder binder = new SessionBinder();
        // openSession looks the id up and throws RebindException for an unknown or closed session.
        // renewSession is then called on the same binder before the session is returned.
        Session session = binder.openSession(id, new RebindRequest(null), guard(), new SessionOptions(false, null, null, false));
        binder.renewSession(null, true);
        return session;
    }

    @Test
    public void createBindDestroyLimitAndIdle() throws Exception {
        // With a maximum of 1, the first create fills the table and the second must fail with
        // SERVER_FULL.
        SessionBinder.getContext().config.setMaxSessions(1);
        Session first = create(null);
        try {
            create(null);
            fail("a second session over the maximum of 1");
        } catch (ProtocolException e) {
            assertSame(ErrorCode.SERVER_FULL, e.getErrorCode().code);
        }
        // A maximum of 0 lifts the limit for the rest of the test, as the next create succeeds
        // alongside the first session.
        SessionBinder.getContext().config.setMaxSessions(0);

        Session second = create(null);
        assertNotNull(first.getId());
        assertNotEquals(first.getId(), second.getId());

        Session rebound = bind(second.getId());
        assertEquals(second.getId(), rebound.getId());
        // Closing destroys the session, so a later bind by its id fails with a RebindException
        // that names that id.
        SessionBinder.closeSession(rebound, false, new IoStatus(IoStatus.Kind.CLOSED, 0, null), true, false);
        try {
            bind(second.getId());
            fail("bound a destroyed session");
        } catch (RebindException e) {
            assertEquals(second.getId(), e.getSessionId());
        }
        try {
            bind("no-such-session");
            fail("bound an unknown session");
        } catch (RebindException e) {
            assertEquals("no-such-session", e.getSessionId());
        }

        // This session has a 100 ms idle time, is ended at once and is then waited on for 600 ms,
        // which gives the sweep time to close it.
        Session idle = create(100L);
        idle.end(false);
        Thread.sleep(600);
        try {
            bind(idle.getId());
            fail("an idle session was not closed");
        } catch (RebindException e) {
            // closed by the sweep
        }
        // The first session must still be bindable after the sweep, showing that only the idle
        // session was closed.
        bind(first.getId());
    }
}
