package com.soldanor.protocol;

import com.soldanor.client.listener.Listener;

/** Tells the server's own sessions apart: with no listener (primary) or with one (secondary). */
public final class ClientRules {
    private ClientRules() {
    }

    public static boolean isPrimary(BaseSession session, Listener listener) {
        return session.isLocal() && listener == null;
    }

    public static boolean isSecondary(BaseSession session, Listener listener) {
        return session.isLocal() && listener != null;
    }
}
