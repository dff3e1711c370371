package com.soldanor.protocol;

import com.soldanor.core.io.Transport;
import com.soldanor.util.Attributes;

/**
 * A request that creates a session. It may name a previous session of the client, which the new
 * one replaces. {@link #trace} records the steps the request went through.
 */
public class CreateRequest {
    private final RequestParameters parameters;
    private final Attributes previousSession;
    private volatile String step;
    private volatile Transport stepTransport;

    public CreateRequest(RequestParameters parameters, Attributes previousSession) {
        this.parameters = parameters;
        this.previousSession = previousSession;
    }

    public RequestParameters getParameters() {
        return parameters;
    }

    public Attributes getPreviousSession() {
        return previousSession;
    }

    /** Records a step of the request, and the connection it is on (null while it is on none). */
    public void trace(Transport transport, String step) {
        this.stepTransport = transport;
        this.step = step;
    }

    public String getStep() {
        return step;
    }

    public Transport getStepTransport() {
        return stepTransport;
    }
}
