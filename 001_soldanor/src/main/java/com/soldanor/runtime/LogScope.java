package com.soldanor.runtime;

/**
 * A named log scope opened in a session's context: while attached to a thread,
 * {@link LogScopes#current()} gives it on that thread. It can be detached from the thread and
 * closed later, from any thread.
 */
public final class LogScope {
    private final Object context;
    private final String name;
    private final LogScope previous;
    private volatile boolean closed;
    private volatile Thread thread;

    LogScope(Object context, String name, LogScope previous) {
        this.context = context;
        this.name = name;
        this.previous = previous;
        this.thread = Thread.currentThread();
    }

    public Object getContext() {
        return context;
    }

    public String getName() {
        return name;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Detaches the scope from the thread it was opened on, which gets back its previous scope. */
    public void detach() {
        if (thread == Thread.currentThread()) {
            LogScopes.restore(this, previous);
        }
        thread = null;
    }

    /** Closes the scope (and detaches it if still attached to the current thread). */
    public void close() {
        if (!closed) {
            closed = true;
            detach();
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
