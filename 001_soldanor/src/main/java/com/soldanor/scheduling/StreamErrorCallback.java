/*
 * Takes a failure and writes one warning to the logger of the opener's request: the result's text,
 * a colon, then the failure's message.
 */
package com.soldanor.scheduling;

import java.util.function.Consumer;

/** Logs that an unsequenced message failed. */
class StreamErrorCallback implements Consumer<Throwable> {

    final StreamOpener opener;
    final StreamException result;

    StreamErrorCallback(StreamOpener opener, StreamException result) {
        this.opener = opener;
        this.result = result;
    }

    @Override
    public void accept(Throwable failure) {
        opener.request.logger.warn(result + ": " + failure.getMessage());
    }
}
