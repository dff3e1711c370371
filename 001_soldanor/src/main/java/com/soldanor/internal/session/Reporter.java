package com.soldanor.internal.session;

/** The reporter of a session's controller. */
public class Reporter {
    private final SessionController owner;

    private Reporter(SessionController owner) {
        this.owner = owner;
    }

    /** A reporter of the given class, attached to the controller. */
    static Reporter attach(Class<Reporter> type, SessionController owner) {
        return type.cast(new Reporter(owner));
    }
}
