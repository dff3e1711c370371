package com.soldanor.internal.session;

import java.nio.channels.CompletionHandler;

/** A channel of a session that takes requests whose outcome it reports to a completion handler. */
public interface SessionChannel {
    /**
     * Submits a request; the handler is told when it completes or fails.
     *
     * @param retainOnError whether the channel keeps the request after an error
     * @param handler the handler of the outcome
     * @param attachment passed back to the handler
     * @return whether the request was taken
     */
    boolean submit(boolean retainOnError, CompletionHandler<Object, Object> handler, Object attachment);
}
