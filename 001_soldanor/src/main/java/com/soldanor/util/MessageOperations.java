package com.soldanor.util;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** Arithmetic of the time stamps of a session's messages, which are in nanoseconds. */
public final class MessageOperations {
    private MessageOperations() {
    }

    /** A configured time in milliseconds; -1 when it is not set. */
    public static long toMillis(Duration time) {
        return time == null ? -1 : time.toMillis();
    }

    /** A span of nanoseconds in milliseconds. */
    public static long durationMillis(long nanos) {
        return TimeUnit.NANOSECONDS.toMillis(nanos);
    }

    /** The span from the earlier time stamp to the later one. */
    public static long subtract(long later, long earlier) {
        return later - earlier;
    }
}
