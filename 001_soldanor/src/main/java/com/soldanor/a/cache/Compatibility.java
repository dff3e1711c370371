package com.soldanor.a.cache;

import com.soldanor.util.listener.ListenerConfig;

/** Whether a listener serves only local clients. */
final class Compatibility {
    private Compatibility() {
    }

    static boolean check(ListenerConfig settings) {
        return settings != null && settings.isLocalAccess();
    }
}
