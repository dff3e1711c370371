package com.soldanor.scheduling;

import com.soldanor.session.scheduling.ConnectionInfo;
import com.soldanor.session.scheduling.SessionPolicy;

/**
 * The outbound status of a session's connection, as its session context keeps it and hands it out
 * ({@code SessionContext.getStatus()}): the flow the connection asked for, the policy it is held
 * to, and the window of its timed data.
 */
public class ThreadFlags {

    /** The time stamp (ns) of the data the session last delivered; none until some is delivered. */
    public static final class Window {
        private static final long NONE = -1;

        private volatile long timestamp = NONE;

        /** Whether the window holds a time stamp. */
        public boolean isValid() {
            return timestamp != NONE;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void update(long timestamp) {
            this.timestamp = timestamp;
        }

        public void reset() {
            timestamp = NONE;
        }
    }

    public final ConnectionInfo info;
    public final SessionPolicy policy;
    public final Window window = new Window();

    public ThreadFlags(ConnectionInfo info, SessionPolicy policy) {
        this.info = info;
        this.policy = policy;
    }
}
