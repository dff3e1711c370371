package com.soldanor.protocol;

/** A request that binds an existing session to a new connection, with the keepalive it asks for. */
public class RebindRequest {
    /** The target of the request: told when the session has news for the new connection. */
    public static class Target {
        private volatile boolean signalled;

        public void signal() {
            signalled = true;
        }

        public boolean isSignalled() {
            return signalled;
        }
    }

    private final Long keepalive;
    private final Target target = new Target();

    public RebindRequest(Long keepalive) {
        this.keepalive = keepalive;
    }

    public Long getKeepalive() {
        return keepalive;
    }

    public Target getTarget() {
        return target;
    }
}
