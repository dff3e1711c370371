package com.soldanor.session.cache;

/** Creates the writers of a session's stream in the form of one protocol. */
public abstract class WriterFactory {

    /** Whether a status asked with an echo is answered with an echo probe; off unless set. */
    public static volatile boolean echoSupported = false;
}
