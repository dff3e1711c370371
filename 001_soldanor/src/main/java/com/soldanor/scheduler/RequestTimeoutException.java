package com.soldanor.scheduler;

/**
 * Failure of a request that ran longer than its {@link RequestQueue}'s timeout.
 */
public class RequestTimeoutException extends Exception {
    private static final long serialVersionUID = 1L;

    private final long elapsedMillis;
    private final boolean beforeAttach;

    /**
     * @param elapsedMillis how long the request had been running
     * @param beforeAttach true if the request had expired before its future was attached
     */
    public RequestTimeoutException(long elapsedMillis, boolean beforeAttach) {
        super("Request timed out after " + elapsedMillis + " ms");
        this.elapsedMillis = elapsedMillis;
        this.beforeAttach = beforeAttach;
    }

    public long getElapsedMillis() {
        return elapsedMillis;
    }

    public boolean isBeforeAttach() {
        return beforeAttach;
    }
}
