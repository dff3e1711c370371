/*
 * Holds, in public final fields set once by the constructor, the create request, the client's part
 * of it, the unrestricted flag and the request's log.
 */
package com.soldanor.engine.session;

import com.soldanor.engine.request.ClientRequest;
import com.soldanor.protocol.CreateRequest;
import com.soldanor.util.log.RequestLog;

/** What a new session keeps of the request that created it. */
public class BindRequest {
    public final CreateRequest request;
    public final ClientRequest clientRequest;
    public final boolean unrestricted;
    public final RequestLog log;

    /**
     * The arguments are stored as given, without null checks.
     */
    public BindRequest(CreateRequest request, ClientRequest clientRequest, boolean unrestricted, RequestLog log) {
        this.request = request;
        this.clientRequest = clientRequest;
        this.unrestricted = unrestricted;
        this.log = log;
    }
}
