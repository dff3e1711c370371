package com.soldanor.session.internal;

/** A session as the context of its stream sees it: the clock its time stamps are read on. */
public interface InternalSession {
    /** The session's current time, in nanoseconds on the session's own clock. */
    long currentTime();
}
