package com.soldanor.f.d;

import com.soldanor.init.LogLevel;

/** A sender as the log sees it: writes entries in the sender's name. */
public interface SenderWriter extends LogSource {
    void write(LogLevel level, String message, Throwable t);

    void write(LogLevel level, String message);
}
