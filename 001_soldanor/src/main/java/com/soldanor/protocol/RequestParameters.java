/*
 * Holds a session request's parsed parameters (its id, the client request and a property map). The
 * constructor sets each once, and its getter hands it back as is.
 */
package com.soldanor.protocol;

import com.soldanor.engine.request.ClientRequest;

import java.util.Map;

/** The parameters of a session request, as parsed. */
public class RequestParameters {
    private final String requestId;
    private final ClientRequest clientRequest;
    /**
     * This is a raw Map, so its key and value types go unchecked and readers must cast what they
     * get.
     */
    private final Map properties;

    public RequestParameters(String requestId, ClientRequest clientRequest, Map properties) {
        this.requestId = requestId;
        this.clientRequest = clientRequest;
        this.properties = properties;
    }

    public String getRequestId() {
        return requestId;
    }

    public ClientRequest getClientRequest() {
        return clientRequest;
    }

    public Map getProperties() {
        return properties;
    }
}
