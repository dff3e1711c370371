package com.soldanor.selector;

/** Told of the sessions that a selector loop closed. */
public interface CloseHandler {
    void onClose(Object handle);
}
