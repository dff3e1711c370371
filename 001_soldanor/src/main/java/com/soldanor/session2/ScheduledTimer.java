package com.soldanor.session2;

/** A timer of a session, as its client context creates it and its subscriber takes it as a listener. */
public interface ScheduledTimer {
}
