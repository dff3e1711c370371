package com.soldanor.m.request;

/** Run once the answer of a session request is written: the request's processor counts it served. */
public class RequestCompletion implements Runnable {
    private final AbstractRequestHandler handler;

    /**
     * @param async whether the request was an asynchronous one
     * @param options what the request asked for its session
     */
    public RequestCompletion(AbstractRequestHandler handler, boolean async, SessionOptions options) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.session.complete();
    }
}
