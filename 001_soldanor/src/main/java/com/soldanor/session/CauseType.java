package com.soldanor.session;

/** The kinds of cause a session request fails for; {@link #toCause()} gives the cause of a kind. */
public enum CauseType {
    TOKEN_MISMATCH, TARGET_REJECTED, SESSION_NOT_FOUND, UNSUPPORTED, ADAPTER_FAILURE, CONFLICT;

    private Cause cause;

    /** The cause of this kind (always the same one, made at the first call, not while the kinds are set up). */
    public synchronized Cause toCause() {
        if (cause == null) {
            cause = new Cause(this, name());
        }
        return cause;
    }

    /** A cause of this kind that the given failure brought. */
    public Cause toCause(Throwable failure) {
        return new Cause(this, failure.getMessage());
    }
}
