package com.soldanor.internal.session;

/** The queue of a session controller's requests. */
class RequestQueue {
    private final SessionController owner;

    private RequestQueue(SessionController owner) {
        this.owner = owner;
    }

    /** A queue of the given class, attached to the controller. */
    static RequestQueue attach(Class<RequestQueue> type, SessionController owner) {
        return type.cast(new RequestQueue(owner));
    }
}
