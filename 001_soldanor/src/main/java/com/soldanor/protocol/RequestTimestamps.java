package com.soldanor.protocol;

import com.soldanor.internal.http.RequestState;

/** Stamps of the frames that are kept before they are written: the session's wall-clock date. */
public final class RequestTimestamps {

    private RequestTimestamps() {
    }

    /**
     * The date (ms) of a frame kept to be written later to the given endpoint for the given request.
     */
    public static long date(SessionContext context, String endpoint, FrameBase frame, RequestState state) {
        return context.currentTimeMillis();
    }
}
