package com.soldanor.server.modes;

import com.soldanor.common.Token;
import com.soldanor.protocol.ErrorCode;
import com.soldanor.server.Target;
import com.soldanor.session.Cause;
import com.soldanor.util.log.RequestLog;

import java.io.PrintWriter;

/**
 * The protocol a session request is made in: how its target is found and checked, and how its
 * answers are written. Each protocol version implements it.
 */
public interface ProtocolMode {
    /** Writes the answers of a session request in the protocol. */
    interface Writer {
        /** Writes a notice of the given cause; false if it could not be written. */
        boolean writeNotice(Cause cause, String text);

        void writeCause(Cause cause, String detail);

        void writeFailure(ErrorCode code);

        void writeFailure(boolean fatal);

        /** Writes the answer that opens or binds a session. */
        void writeSession(String sessionId, long keepalive);
    }

    Writer createWriter(PrintWriter out);

    /** The content type of the answers. */
    String getContentType();

    /** Whether the connection is closed once the request is answered. */
    boolean isCloseOnComplete();

    /** Whether a target that a request leaves incomplete is completed from the connection. */
    boolean resolvesTargets();

    void setTarget(Target target);

    Target getTarget();

    /** Whether a session may be opened for the given name with the given token. */
    boolean canAttach(String name, Token token, RequestLog log);

    /** Accepts the target set, once checked. */
    void confirm();

    boolean isStrict();

    /** Whether the client may retry a request refused for a conflict. */
    boolean allowsRetry();
}
