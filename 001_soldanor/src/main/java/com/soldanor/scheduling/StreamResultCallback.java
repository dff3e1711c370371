/*
 * Ignores the served value and writes the result's text followed by done to the opener's request
 * logger.
 */
package com.soldanor.scheduling;

import java.util.function.Consumer;

/** Logs that an unsequenced message was served. */
class StreamResultCallback implements Consumer<String> {

    final StreamOpener opener;
    final StreamException result;

    StreamResultCallback(StreamOpener opener, StreamException result) {
        this.opener = opener;
        this.result = result;
    }

    @Override
    public void accept(String value) {
        // Nothing is written, and no message string is built, unless debug output is enabled.
        if (opener.request.logger.isDebugEnabled()) {
            opener.request.logger.debug(result + " done");
        }
    }
}
