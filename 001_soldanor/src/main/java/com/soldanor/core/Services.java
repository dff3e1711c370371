package com.soldanor.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The services of the running server, registered by their type at the start and found by it. */
public final class Services {
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    private Services() {
    }

    public static <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }

    /** The service registered for the type, or null. */
    public static <T> T get(Class<T> type) {
        return type.cast(services.get(type));
    }
}
