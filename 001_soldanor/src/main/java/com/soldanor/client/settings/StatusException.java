/*
 * Maps an IOException to an IoStatus by its type, with the first match winning, the status always
 * 0 and the exception's message as the text.
 */
package com.soldanor.client.settings;

import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.nio.channels.ClosedChannelException;

/** Tells how a connection ended from the I/O failure that ended it. */
public final class StatusException {
    private StatusException() {
    }

    public static IoStatus classify(IOException e) {
        if (e instanceof SocketTimeoutException) {
            return new IoStatus(IoStatus.Kind.TIMEOUT, 0, e.getMessage());
        }
        if (e instanceof ConnectException) {
            return new IoStatus(IoStatus.Kind.REFUSED, 0, e.getMessage());
        }
        if (e instanceof EOFException || e instanceof ClosedChannelException) {
            return new IoStatus(IoStatus.Kind.CLOSED, 0, e.getMessage());
        }
        // Any other IOException is judged by its message: one containing "reset" or "Broken pipe"
        // counts as a reset, and any other message, or a null one, counts as FAILED.
        String message = e.getMessage();
        if (message != null && (message.contains("reset") || message.contains("Broken pipe"))) {
            return new IoStatus(IoStatus.Kind.RESET, 0, message);
        }
        return new IoStatus(IoStatus.Kind.FAILED, 0, message);
    }
}
