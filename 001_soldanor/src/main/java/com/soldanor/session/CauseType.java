package com.soldanor.session;

/** The kinds of cause a session request fails for; {@link #toCause()} gives the cause of a kind. */
public enum CauseType {
    TOKEN_MISMATCH, TARGET_REJECTED, SESSION_NOT_FOUND, UNSUPPORTED, ADAPTER_FAILURE, CONFLICT;

    private final Cause cause = new Cause(this, name());

    /** The cause of this kind (always the same one). */
    public Cause toCause() {
        return cause;
    }

    /** A cause of this kind that the given failure brought. */
    public Cause toCause(Throwable failure) {
        return new Cause(this, failure.getMessage());
    }
}
