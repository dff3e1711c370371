package com.soldanor.core.client;

/** The client a live subscription dispatches its updates to. */
public interface ClientContext {

    String getSessionId();
}
