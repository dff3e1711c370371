package com.soldanor.engine.session;

import com.soldanor.interfaces.metadata.CreditsException;
import com.soldanor.interfaces.metadata.NotificationException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The hooks told when a session opens and when it closes. */
public final class SessionHooks {
    public interface Hook {
        /** Told before the session is added; may refuse it (a conflicting session, no credits). */
        void onOpen(SessionRecord record, Map info) throws CreditsException, NotificationException;

        /** As {@link #onOpen(SessionRecord, Map)}, with the id the session is to get. */
        default void onOpen(SessionRecord record, String id, Map info) throws CreditsException, NotificationException {
            onOpen(record, info);
        }

        void onClose(SessionRecord record, CloseReason reason);
    }

    private static final List<Hook> hooks = new CopyOnWriteArrayList<>();

    private SessionHooks() {
    }

    public static void register(Hook hook) {
        hooks.add(hook);
    }

    public static void fireOpen(SessionRecord record, String id, Map info) throws CreditsException, NotificationException {
        for (Hook hook : hooks) {
            hook.onOpen(record, id, info);
        }
    }

    public static void fireClose(SessionRecord record, CloseReason reason) {
        for (Hook hook : hooks) {
            hook.onClose(record, reason);
        }
    }
}
