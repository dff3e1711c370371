/*
 * Interceptor base whose subclasses open a LogScope around an asynchronous hand-off. startSession
 * opens the scope, and endSession detaches it, closing it only when the hand-off failed.
 * abortSession closes it later; DeferredTask does this before replaying the call. Without a
 * session all three steps do nothing.
 */
package com.soldanor.async2;

import com.soldanor.async.AbstractInterceptor;
import com.soldanor.runtime.LogScope;
import com.soldanor.runtime.LogScopes;
import com.soldanor.runtime.LogSession;

public abstract class TrackedTask extends AbstractInterceptor {

    final String name;

    final LogSession ctx;

    private volatile LogScope session;

    TrackedTask() {
        this.ctx = null;
        this.name = null;
    }

    TrackedTask(LogSession ctx, String name) {
        this.ctx = ctx;
        this.name = name;
    }

    void startSession() {
        if (ctx != null) {
            session = LogScopes.open(ctx.getContext(), name);
        }
    }

    void endSession(boolean successful) {
        if (session != null) {
            session.detach();
            if (!successful) {
                session.close();
            }
        }
    }

    void abortSession() {
        if (session != null) {
            session.close();
        }
    }

}
