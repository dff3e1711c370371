package com.soldanor.internal.http;

/** What a frame knows of the request it answers: whether it is a recovery, and the request's charsets. */
public class RequestState {
    private final boolean recovery;
    private final boolean polling;
    private final RequestModel model;

    public RequestState(boolean recovery, boolean polling, RequestModel model) {
        this.recovery = recovery;
        this.polling = polling;
        this.model = model;
    }

    public boolean isRecovery() {
        return recovery;
    }

    public boolean isPolling() {
        return polling;
    }

    public RequestModel getModel() {
        return model;
    }
}
