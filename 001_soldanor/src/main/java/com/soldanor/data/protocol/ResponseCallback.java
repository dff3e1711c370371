package com.soldanor.data.protocol;

import com.soldanor.scheduling.StreamException;

/**
 * Is told the answer of a pending stream request: its creator hands {@link #onResponse} to the
 * request, which calls it with the answer once it is done.
 */
public abstract class ResponseCallback {

    protected final StreamException stream;

    protected ResponseCallback(StreamException stream) {
        this.stream = stream;
    }

    public abstract void onResponse(Object response);
}
