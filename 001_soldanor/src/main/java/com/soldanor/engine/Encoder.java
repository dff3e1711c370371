package com.soldanor.engine;

import com.soldanor.session2.Binding;
import com.soldanor.util.buffer.MessageBuffer;

/** What a session writes its updates and messages with, for the connection that serves it. */
public interface Encoder extends Binding {

    /** The message written so far. */
    MessageBuffer getBuffer();

    /** The number of bytes written so far. */
    long getSize();

    boolean isEmpty();
}
