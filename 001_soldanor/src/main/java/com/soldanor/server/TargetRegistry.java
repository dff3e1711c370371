package com.soldanor.server;

import java.util.Map;
import java.util.WeakHashMap;

/** The target each connection serves, registered once a session request on it is accepted. */
public final class TargetRegistry {
    private static final Map<Object, Target> targets = new WeakHashMap<>();

    private TargetRegistry() {
    }

    public static synchronized void register(Object channel, Target target) {
        targets.put(channel, target);
    }

    public static synchronized Target get(Object channel) {
        return targets.get(channel);
    }
}
