package com.soldanor.session;

import com.soldanor.util.Attributes;

/** What the answers of a listener's session requests carry besides their content: its extra header fields. */
public class ResponsePolicy {
    private final Attributes headers;

    public ResponsePolicy(Attributes headers) {
        this.headers = headers != null ? headers : new Attributes();
    }

    public Attributes getHeaders() {
        return headers;
    }
}
