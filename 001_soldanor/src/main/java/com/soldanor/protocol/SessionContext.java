package com.soldanor.protocol;

/** The clock of a session, which its frames are stamped with. */
public interface SessionContext {

    /** The session's monotonic time (ns). */
    long nanoTime();

    /** The session's wall-clock time (ms). */
    long currentTimeMillis();
}
