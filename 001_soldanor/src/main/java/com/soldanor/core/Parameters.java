package com.soldanor.core;

import com.soldanor.common.Identifier;
import com.soldanor.common.Token;
import com.soldanor.engine.request.ClientRequest;
import com.soldanor.protocol.RequestParameters;
import com.soldanor.server.ClientInfo;
import com.soldanor.server.ResolvedTarget;
import com.soldanor.server.Target;
import com.soldanor.session.Capabilities;

import java.util.Map;

/**
 * The parameters of a session request, as parsed: its named values, the user and token it names,
 * what the client tells of itself and, for a bind, the session and keepalive it names. The
 * credentials of the connection (if it carries any) complete a target that names none.
 */
public class Parameters extends RequestParameters {
    private final Map<String, String> values;
    private final Token token;
    private final ClientInfo client;
    private Identifier sessionId;
    private Long keepalive;
    private Target credentials;
    private Capabilities capabilities = Capabilities.NONE;

    public Parameters(String requestId, ClientRequest clientRequest, Token token, Map<String, String> values,
            ClientInfo client) {
        super(requestId, clientRequest, values);
        this.values = values;
        this.token = token;
        this.client = client;
    }

    /** Names the session a bind request is for, and the keepalive it asks (null: none). */
    public Parameters bindTo(Identifier sessionId, Long keepalive) {
        this.sessionId = sessionId;
        this.keepalive = keepalive;
        return this;
    }

    /** The user and token that the connection carries. */
    public Parameters withCredentials(Target credentials) {
        this.credentials = credentials;
        return this;
    }

    public Parameters withCapabilities(Capabilities capabilities) {
        this.capabilities = capabilities;
        return this;
    }

    /** The named value, or null. */
    public Identifier get(String name) {
        String value = values.get(name);
        return value != null ? new Identifier(value) : null;
    }

    public boolean has(String name) {
        return values.containsKey(name);
    }

    /** The user and token the request names. */
    public Target getTarget() {
        return new Target(getClientRequest().getName(), token);
    }

    /**
     * The target completed with a token: its own, or else the connection's credentials (name and
     * token); with neither, a target without token.
     */
    public ResolvedTarget resolve(Target target) {
        if (target.token == null && credentials != null) {
            return new ResolvedTarget(credentials, credentials.token);
        }
        return new ResolvedTarget(target, target.token);
    }

    public ClientInfo getClient() {
        return client;
    }

    public Identifier getSessionId() {
        return sessionId;
    }

    public Long getKeepalive() {
        return keepalive;
    }

    public Capabilities getCapabilities() {
        return capabilities;
    }
}
