package com.soldanor.runtime;

/**
 * A session (a client's request, a connection...) whose work is logged under its context.
 */
public interface LogSession {
    /** The context the session's log scopes are opened in. */
    Object getContext();
}
