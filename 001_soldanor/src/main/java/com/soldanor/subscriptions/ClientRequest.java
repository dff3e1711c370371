package com.soldanor.subscriptions;

/** A request of a client, as a request handler of its session receives it. */
public class ClientRequest {

    /** The code of the request's outcome, as the protocol writes it. */
    public final int value;

    public ClientRequest(int value) {
        this.value = value;
    }
}
