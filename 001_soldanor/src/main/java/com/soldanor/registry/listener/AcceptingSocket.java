package com.soldanor.registry.listener;

/** A listening socket whose accepting can pause (e.g. while the server is blocked); listeners hear of the pauses. */
public interface AcceptingSocket {
    void addListener(PauseListener listener);

    /** Told when the socket stops and resumes accepting. */
    interface PauseListener {
        void onAcceptPaused();

        void onAcceptResumed();
    }
}
