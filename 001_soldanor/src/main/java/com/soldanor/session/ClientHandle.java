package com.soldanor.session;

import com.soldanor.client.listener.Listener;
import com.soldanor.text.Response;

/** The handle of a session that was set up: its session, its response and its listener. */
public class ClientHandle {
    private final ClientSession session;
    private final Response response;
    private final Listener listener;

    public ClientHandle(ClientSession session, Response response, Listener listener) {
        this.session = session;
        this.response = response;
        this.listener = listener;
    }

    public ClientSession getSession() {
        return session;
    }

    public Response getResponse() {
        return response;
    }

    public Listener getListener() {
        return listener;
    }
}
