/*
 * A per-thread stack of the item names being created: enter pushes, exit pops.
 */
package com.soldanor.message;

import java.util.ArrayDeque;

/** The subscriptions the current thread is creating, innermost last. */
final class SessionContext {
    private static final ThreadLocal<ArrayDeque<String>> names = ThreadLocal.withInitial(ArrayDeque::new);

    private SessionContext() {
    }

    static void enter(String itemName) {
        names.get().push(itemName);
    }

    static void exit(String itemName) {
        // With no pending enter, pop throws NoSuchElementException.
        String last = names.get().pop();
        // Only checked with assertions on.
        assert last.equals(itemName);
    }
}
