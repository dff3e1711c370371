/*
 * Tests that drive an anonymous AbstractRequestHandler end to end, using a real CallGuard whose
 * protocol mode is LineProtocol. Each answer the handler writes therefore shows up as one text
 * line in the HttpResponse body. The serve helpers build the transport, parameters and guard for
 * one request, run handleRequest and return the trimmed body, which the tests compare with the
 * text they expect. Sessions created through CREATE live in the table of the ServerContext
 * registered in setUp, so each test closes the sessions it opens. The last test loads the session
 * classes again in a fresh class loader to check how the cause kinds initialise in isolation.
 */
package com.soldanor.m.request;

import com.soldanor.common.Identifier;
import com.soldanor.common.Token;
import com.soldanor.concurrent.TaskScheduler;
import com.soldanor.core.HandledException;
import com.soldanor.core.Parameters;
import com.soldanor.core.Services;
import com.soldanor.core.io.Transport;
import com.soldanor.engine.request.ClientRequest;
import com.soldanor.engine.RejectionException;
import com.soldanor.engine.session.Reasons;
import com.soldanor.engine.session.SessionHooks;
import com.soldanor.metadata.remote.MetadataSessionHook;
import com.soldanor.metadata.remote.RemoteMetadataProviderTest;
import com.soldanor.http.ResponseContext;
import com.soldanor.http.session.HttpResponse;
import com.soldanor.init.Logger2;
import com.soldanor.protocol.ErrorCode;
import com.soldanor.registry.ServerCore;
import com.soldanor.server.ClientInfo;
import com.soldanor.server.Target;
import com.soldanor.server.modes.ProtocolMode;
import com.soldanor.session.Cause;
import com.soldanor.subscription3.CallGuard;
import com.soldanor.util.log.RequestLog;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.PrintWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import static org.junit.Assert.*;

public class AbstractRequestHandlerTest {
    /** A protocol that accepts one password and writes its answers as lines. */
    static class LineProtocol implements ProtocolMode {
        private Target target;

        /**
         * Each writer method prints one line naming what it was asked to write. The body therefore
         * reads, for example, "SESSION <id>" after a creation or "NOTICE TARGET_REJECTED" after a
         * refused password.
         */
        public Writer createWriter(PrintWriter out) {
            return new Writer() {
                public boolean writeNotice(Cause cause, String text) { out.println("NOTICE " + cause.type); return true; }
                public void writeCause(Cause cause, String detail) { out.println("CAUSE " + cause.type); }
                public void writeFailure(ErrorCode code) { out.println("FAILURE " + code.name); }
                public void writeFailure(boolean fatal) { out.println("FAILURE fatal=" + fatal); }
                public void writeSession(String id, long keepalive) { out.println("SESSION " + id); }
            };
        }
        public String getContentType() { return "text/plain"; }
        public boolean isCloseOnComplete() { return true; }
        public boolean resolvesTargets() { return false; }
        public void setTarget(Target target) { this.target = target; }
        public Target getTarget() { return target; }
        /**
         * Only the token value decides attachment: "secret" attaches and any other value does not,
         * while the name and the log are ignored.
         */
        public boolean canAttach(String name, Token token, RequestLog log) { return token.getValue().equals("secret"); }
        public void confirm() { }
        public boolean isStrict() { return false; }
        public boolean allowsRetry() { return true; }
    }

    @BeforeClass
    public static void setUp() {
        // the session table the start registers (its timer thread is a daemon one)
        if (Services.get(ServerContext.class) == null) {
            Services.register(ServerContext.class,
                    new ServerContext(new ServerCore("test", 0), new TaskScheduler("handler-test"), 0, 50));
        }
    }

    /** Serves a request with the given processor; gives the text of the answer. */
    private static String serve(RequestProcessor processor, String password, String sessionId) throws Exception {
        // The fixed group "group" matches neither of the groups that the metadata hooks in these
        // tests answer for.
        return serve(processor, password, sessionId, "user", "group");
    }

    private static String serve(RequestProcessor processor, String password, String sessionId, String user, String group) throws Exception {
        Transport transport = new Transport(new Transport.Remote("127.0.0.1", 40000, null), new Transport.Client("test"));
        // The password becomes a Token only when one is given, and the BIND calls pass null, so
        // their parameters carry no token.
        Parameters parameters = new Parameters("1", new ClientRequest(user, group),
                password != null ? new Token(password) : null, new HashMap<>(), new ClientInfo("client", "1", null));
        // Only the BIND calls pass an id, which binds the parameters to the session they want to
        // reuse.
        if (sessionId != null) {
            parameters.bindTo(new Identifier(sessionId), null);
        }
        HttpResponse response = new HttpResponse(false);
        // The guard ties together the transport, the parameters, a responder over the response and
        // the LineProtocol, so whatever the handler answers ends up in the response body.
        CallGuard guard = new CallGuard(transport, new CallGuard.Listener(new CallGuard.Listener.Settings(null, 60000, 0)),
                new CallGuard.RequestState(new ClientInfo("client", "1", null)), new RequestLog(Logger2.getLogger("test")),
                new CallGuard.Message(parameters, transport), new CallGuard.Responder(response), new LineProtocol());
        try {
            // handleRequest is expected to return null for every request served here, and any
            // exception it throws leaves serve without reading the body.
            assertNull(new AbstractRequestHandler(processor) { }.handleRequest(guard,
                    new SessionOptions(false, null, null, false), false, false, new ResponseContext()));
        } finally {
            // The response is finished even when handling throws, so it is never left open by a
            // failing request.
            response.finish();
        }
        // The trimmed body holds one line per written answer, for example "SESSION " followed by
        // the session id.
        return new String(response.getBody(), StandardCharsets.UTF_8).trim();
    }

    @Test
    public void createThenBindThroughTheHandler() throws Exception {
        // With the accepted password a session is created, and its id is the rest of the SESSION
        // line, which the shared table must then know.
        String created = serve(RequestProcessor.CREATE, "secret", null);
        assertTrue(created, created.startsWith("SESSION "));
        String id = created.substring("SESSION ".length());
        assertNotNull(SessionBinder.getContext().sessions.lookup(id, null, null));

        // Rebinding by id needs no password and answers with the same SESSION line, after which
        // the BIND processor's completed count is expected to be exactly 1.
        assertEquals("SESSION " + id, serve(RequestProcessor.BIND, null, id));
        assertEquals(1, RequestProcessor.BIND.getCompleted());

        // A wrong password is answered with a notice line rather than an exception.
        assertEquals("NOTICE TARGET_REJECTED", serve(RequestProcessor.CREATE, "wrong", null));
        try {
            // An unknown id makes serve throw HandledException instead of returning text.
            serve(RequestProcessor.BIND, null, "no-such-session");
            fail("bound an unknown session");
        } catch (HandledException e) {
            // the failure was written to the client
        }
        // Closing the session keeps the shared table from carrying it into other tests.
        SessionBinder.getContext().sessions.close(id, Reasons.GENERIC.toReason());
    }

    @Test
    public void refusalOfTheMetadataProviderFailsTheCreation() throws Exception {
        RemoteMetadataProviderTest.Checking backend = new RemoteMetadataProviderTest.Checking();
        // The hook hands out the Checking backend only for group "handler-set", so only requests
        // in that group reach it.
        SessionHooks.register(new MetadataSessionHook(group -> "handler-set".equals(group) ? backend : null));
        String created = serve(RequestProcessor.CREATE, "secret", null, "alice", "handler-set");
        String id = created.substring("SESSION ".length());
        // The backend records user/id when it is told of a new session, which ties the created
        // session to alice.
        assertEquals("alice/" + id, backend.seen);
        SessionBinder.getContext().sessions.close(id, Reasons.GENERIC.toReason());
        try {
            // Checking throws AccessException for mallory, and through the handler this surfaces
            // as a RejectionException with the same message.
            serve(RequestProcessor.CREATE, "secret", null, "mallory", "handler-set");
            fail("a refused user got a session");
        } catch (RejectionException e) {
            assertEquals("no access for mallory", e.getMessage());
        }
    }

    @Test
    public void aKindAskedForItsCauseFirstLeavesTheCauseNamesSet() throws Exception {
        // The classes that hold Cause are loaded again by a loader whose parent is the platform
        // loader, so CauseType and its cause class get fresh, uninitialised static state.
        URL classes = Cause.class.getProtectionDomain().getCodeSource().getLocation();
        try (URLClassLoader fresh = new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader())) {
            // Initialising CauseType before anything touches the cause class is the order under
            // test.
            Class<?> kinds = Class.forName("com.soldanor.session.CauseType", true, fresh);
            Object conflict = kinds.getField("CONFLICT").get(null);
            Object cause = kinds.getMethod("toCause").invoke(conflict);
            // The cause class's static CONFLICT field must hold the very same kind constant, so
            // initialising the kind first must not leave that field unset.
            assertSame(conflict, cause.getClass().getField("CONFLICT").get(null));
        }
    }
}
