package com.soldanor.dispatch.filter;

/** Filter of the updates of a subscription. */
public interface UpdateFilter {
    /** Whether the item asked for a reset: pending updates are then dropped. */
    boolean isResetRequested();
}
