package com.soldanor.internal;

import java.io.IOException;

/** Writes text into a frame, encoded in the charset of the frame's request. */
public interface EncodedWriter {

    void write(String text) throws IOException;

    void flush() throws IOException;
}
