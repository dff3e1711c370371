package com.soldanor.util;

import com.soldanor.init.Logger2;

import java.util.function.Consumer;

/**
 * Signals the failure of a component (a data adapter that can no longer feed its items) to
 * whom the server set to handle it; until one is set, the failure is logged.
 */
public final class FailureNotifier {
    private static final Logger2 log = Logger2.getLogger(FailureNotifier.class.getName());
    private static volatile Consumer<String> handler;

    private FailureNotifier() {
    }

    public static void setHandler(Consumer<String> failureHandler) {
        handler = failureHandler;
    }

    public static void notifyFailure(String message) {
        Consumer<String> h = handler;
        if (h != null) {
            h.accept(message);
        } else {
            log.fatal(message);
        }
    }
}
