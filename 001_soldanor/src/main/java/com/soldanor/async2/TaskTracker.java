/*
 * Runs work inside a LogScope opened from the session's context under the task name. runTracked
 * opens the scope, runs the Runnable, then detaches it, and closes it at once only when the run
 * threw. A scope that is only detached stays in the volatile field until abort closes it. The
 * TrackedOperation classes call abort on completion, error or failure. When no session is given,
 * nothing is opened and every step does nothing.
 */
package com.soldanor.async2;

import com.soldanor.runtime.LogScope;
import com.soldanor.runtime.LogScopes;
import com.soldanor.runtime.LogSession;

public class TaskTracker {

    private final String name;

    private final LogSession ctx;

    private volatile LogScope session;

    TaskTracker() {
        this.ctx = null;
        this.name = null;
    }

    TaskTracker(LogSession ctx, String name) {
        this.ctx = ctx;
        this.name = name;
    }

    private void startSession() {
        if (ctx != null) {
            session = LogScopes.open(ctx.getContext(), name);
        }
    }

    private void endSession(boolean successful) {
        if (session != null) {
            session.detach();
            if (!successful) {
                session.close();
            }
        }
    }

    private void abortSession() {
        if (session != null) {
            session.close();
        }
    }

    final void runTracked(Runnable r) {

        boolean successful = false;

        startSession();

        try {
            r.run();
            successful = true;
        } finally {
            endSession(successful);
        }
    }

    static void abort(TaskTracker obj) {
        obj.abortSession();
    }

}
