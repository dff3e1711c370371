package com.soldanor.registry;

/** A request for a singleton made by a constructor, served once the requester is constructed. */
final class PendingRequest {
    final Class<? extends SingletonHolder> type;
    private final Callback<SingletonHolder> callback;

    @SuppressWarnings("unchecked")
    <Type extends SingletonHolder> PendingRequest(Class<Type> type, Callback<Type> callback) {
        this.type = type;
        this.callback = (Callback<SingletonHolder>) callback;
    }

    /** Hands the singleton to the requester's callback, if any. */
    void deliver(SingletonHolder instance) {
        if (callback != null) {
            callback.onResult(instance);
        }
    }
}
