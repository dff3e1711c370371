/*
 * Declares a session window: its capacity, count and timestamps, an expiry check against a new
 * limit, and update and reset.
 */
package com.soldanor.internal.session;

import com.soldanor.util.ConfigException;

public interface SessionWindow {
    int getCapacity();

    int getCount();

    long getTimestamp();

    long getLastTime();

    boolean isExpired(long newLimit) throws ConfigException;

    void update(long report);

    void reset() throws ConfigException;
}
