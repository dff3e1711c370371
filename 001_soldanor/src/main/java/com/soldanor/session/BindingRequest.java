package com.soldanor.session;

import com.soldanor.common.Identifier;
import com.soldanor.core.Parameters;
import com.soldanor.protocol.RebindRequest;

/** A request that binds the session it names to its connection, with the keepalive it asks. */
public class BindingRequest extends RebindRequest {
    private final Identifier sessionId;
    private final ResponsePolicy policy;

    public BindingRequest(Parameters parameters, ResponsePolicy policy) {
        super(parameters.getKeepalive());
        this.sessionId = parameters.getSessionId();
        this.policy = policy;
    }

    public Identifier getSessionId() {
        return sessionId;
    }

    public ResponsePolicy getPolicy() {
        return policy;
    }
}
