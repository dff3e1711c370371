package com.soldanor.session;

import com.soldanor.core.Parameters;
import com.soldanor.protocol.CreateRequest;
import com.soldanor.subscription3.CallGuard;

/**
 * A request that creates a session, with the policy of the listener's answers. It can be aborted
 * while it is answered (e.g. when the endpoint the client names does not resolve).
 */
public class CreationRequest extends CreateRequest {
    private final Parameters parameters;
    private final ResponsePolicy policy;
    private volatile String abortReason;

    public CreationRequest(Parameters parameters, ResponsePolicy policy) {
        super(parameters, null);
        this.parameters = parameters;
        this.policy = policy;
    }

    public Capabilities getCapabilities() {
        return parameters.getCapabilities();
    }

    public ResponsePolicy getPolicy() {
        return policy;
    }

    /** Aborts the creation, on the given listener, for the given reason. */
    public void abort(CallGuard.Listener listener, String reason) {
        abortReason = reason;
    }

    public boolean isAborted() {
        return abortReason != null;
    }

    public String getAbortReason() {
        return abortReason;
    }
}
