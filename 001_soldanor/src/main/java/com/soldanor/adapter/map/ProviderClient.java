package com.soldanor.adapter.map;

import java.util.function.Consumer;

/**
 * The provider the messages of a session's user are forwarded to: {@code request} hands it a
 * message and calls the callback back with null once it took the message, or with its failure.
 */
public interface ProviderClient {

    void request(String user, String sessionId, String message, Consumer<Throwable> callback);
}
