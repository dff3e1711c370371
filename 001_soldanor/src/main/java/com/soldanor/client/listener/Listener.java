package com.soldanor.client.listener;

/** Receives the callbacks of the server about a client's session. */
public interface Listener {
}
