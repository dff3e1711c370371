package com.soldanor.net.listener;

import java.io.IOException;

/** The byte stream of a connection that a session's writers write to. */
public interface Stream {

    void write(byte[] data, int offset, int length) throws IOException;

    /** The address of the other end of the connection. */
    String getEndpoint();
}
