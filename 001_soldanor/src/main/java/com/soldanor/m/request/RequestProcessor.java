package com.soldanor.m.request;

import com.soldanor.client.net.AbortedException;
import com.soldanor.client.net.NetworkException;
import com.soldanor.core.errors.ConfigException;
import com.soldanor.core.errors.LifecycleException;
import com.soldanor.core.errors.StateException;
import com.soldanor.engine.session.Reasons;
import com.soldanor.http.Response;
import com.soldanor.http.ResponseContext;
import com.soldanor.protocol.errors.BadRequestException;
import com.soldanor.protocol.errors.ProtocolException;
import com.soldanor.protocol.errors.RequestDeniedException;
import com.soldanor.session.Cause;
import com.soldanor.session.CreationRequest;
import com.soldanor.session.ResponsePolicy;
import com.soldanor.session.errors.SessionFailureException;
import com.soldanor.session.errors.TransportException;
import com.soldanor.subscription3.CallGuard;
import com.soldanor.util.ServerException;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * What a session request handler serves: the requests that create a session or those that bind
 * one. Neither needs a session bound to the request beforehand. The handlers that answer a created
 * or bound session are shared.
 */
public class RequestProcessor {
    /** Serves the requests that create a session. */
    public static final RequestProcessor CREATE = new RequestProcessor(true, true);
    /** Serves the requests that bind an existing session. */
    public static final RequestProcessor BIND = new RequestProcessor(false, true);

    private static final CreateHandler createHandler = new CreateHandler();
    private static final BindHandler bindHandler = new BindHandler();
    /** How long (ms) a bound session is kept after its connection goes; 0: not kept. */
    private static volatile int retentionTime;

    private final boolean creates;
    private final boolean skipsGuardCheck;
    private final AtomicLong completed = new AtomicLong();

    private RequestProcessor(boolean creates, boolean skipsGuardCheck) {
        this.creates = creates;
        this.skipsGuardCheck = skipsGuardCheck;
    }

    static boolean skipsGuardCheck(RequestProcessor processor) {
        return processor.skipsGuardCheck;
    }

    static boolean createsSession(RequestProcessor processor) {
        return processor.creates;
    }

    static CreateHandler getCreateHandler() {
        return createHandler;
    }

    static BindHandler getBindHandler() {
        return bindHandler;
    }

    static int getRetentionTime() {
        return retentionTime;
    }

    public static void setRetentionTime(int millis) {
        retentionTime = millis;
    }

    /** Counts a request whose answer was completed. */
    void complete() {
        completed.incrementAndGet();
    }

    /** The requests served whose answer was completed. */
    public long getCompleted() {
        return completed.get();
    }

    /** Writes the answer that gives a client its session. */
    private static void answer(CallGuard guard, ResponsePolicy policy, Session session) {
        guard.responder.prepare(guard.message, policy, guard.protocol);
        guard.protocol.createWriter(guard.responder.getWriter()).writeSession(session.getId(), session.getKeepalive());
        guard.responder.close();
    }

    /** Creates the session of a request and answers it. */
    static class CreateHandler {
        Response handle(CallGuard guard, CreationRequest creation, SessionOptions options, ResponseContext output)
                throws ProtocolException, RequestDeniedException, ServerException, BadRequestException, ConfigException,
                StateException, LifecycleException, SessionFailureException, NetworkException, AbortedException {
            Session session;
            try {
                session = new SessionBinder().bindSession(creation, guard, options);
            } catch (RequestException e) {
                throw new SessionFailureException(e.getMessage(), Cause.ADAPTER_FAILURE.toCause(e));
            }
            answer(guard, creation.getPolicy(), session);
            if (guard.responder.getWriter().checkError()) {
                throw new NetworkException("the answer of session " + session.getId() + " could not be written");
            }
            output.complete();
            if (creation.isAborted()) {
                SessionBinder.getContext().sessions.close(session.getId(), Reasons.BIND_FAILED.toReason());
                throw new AbortedException(creation.getAbortReason());
            }
            return null;
        }
    }

    /** Answers a request that bound a session. */
    static class BindHandler {
        Response handle(CallGuard guard, Session binding, ResponseContext output) throws TransportException {
            answer(guard, guard.listener.getBindPolicy(), binding);
            if (guard.responder.getWriter().checkError()) {
                throw new TransportException("the answer of session " + binding.getId() + " could not be written",
                        new IOException("write failed"));
            }
            output.complete();
            return null;
        }
    }
}
