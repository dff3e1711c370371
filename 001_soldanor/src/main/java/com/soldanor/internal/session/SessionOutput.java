package com.soldanor.internal.session;

import com.soldanor.net.listener.FlushCallback;
import com.soldanor.net.listener.OutputTarget;

/** What a session's output is written through: its pending bytes are flushed to the stream. */
public interface SessionOutput {

    /**
     * Writes the pending bytes; the target is told when the output is complete.
     *
     * @return whether bytes were written
     */
    boolean asyncFlush(boolean async, OutputTarget output, FlushCallback callback);
}
