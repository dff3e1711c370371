package com.soldanor.core.output;

/** Where a sender writes its status lines and the errors it meets. */
public interface MessageWriter {
    void write(String message);

    void writeError(String message, Exception e);
}
