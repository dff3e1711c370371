/*
 * Implements each callback of a stream's channel listener with an empty body and keeps no state,
 * so no call writes anything or changes what the two queries report.
 */
package com.soldanor.session.headers;

import com.soldanor.data.store.FieldValue;
import com.soldanor.session.client.ClientContext;
import com.soldanor.session.listener.ChannelListener;
import com.soldanor.subscriptions.ErrorCodes;

/** The listener of a stream that writes nothing: every call is dropped. */
class NullChannelListener implements ChannelListener {

    @Override
    public void onOpen(ClientContext context) {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onError(FieldValue field, String value) {
    }

    @Override
    public void onMessage(ErrorCodes key, String message) {
    }

    @Override
    public void onForward(String target, ErrorCodes request, String key) {
    }

    @Override
    public void onFlag(String flags, boolean value) {
    }

    @Override
    public void onDrop(String prefix) {
    }

    @Override
    public boolean isReady() {
        // Always false, whatever calls came before, since the listener never becomes ready.
        return false;
    }

    @Override
    public boolean isDone() {
        // Also always false: the listener never reports being done.
        return false;
    }
}
