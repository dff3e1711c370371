package com.soldanor.runtime;

/**
 * Opens {@link LogScope}s and tells which one the current thread works in.
 */
public final class LogScopes {
    private static final ThreadLocal<LogScope> current = new ThreadLocal<>();

    private LogScopes() {
    }

    /** Opens a scope in the given context and attaches it to the current thread. */
    public static LogScope open(Object context, String name) {
        LogScope scope = new LogScope(context, name, current.get());
        current.set(scope);
        return scope;
    }

    /** The scope attached to the current thread, or null. */
    public static LogScope current() {
        return current.get();
    }

    static void restore(LogScope scope, LogScope previous) {
        if (current.get() == scope) {
            current.set(previous);
        }
    }
}
