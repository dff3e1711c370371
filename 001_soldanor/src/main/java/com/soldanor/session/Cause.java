/*
 * A fixed pair of a CauseType and a detail text. The constructor is package-private, so causes are
 * made in this package, for example by CauseType.toCause. The constants repeat CauseType's values
 * for use as Cause.CONFLICT and the like.
 */
package com.soldanor.session;

/** Why a session request failed, as the client is told: the kind and a detail. */
public final class Cause {
    public static final CauseType TOKEN_MISMATCH = CauseType.TOKEN_MISMATCH;
    public static final CauseType TARGET_REJECTED = CauseType.TARGET_REJECTED;
    public static final CauseType SESSION_NOT_FOUND = CauseType.SESSION_NOT_FOUND;
    public static final CauseType UNSUPPORTED = CauseType.UNSUPPORTED;
    public static final CauseType ADAPTER_FAILURE = CauseType.ADAPTER_FAILURE;
    public static final CauseType CONFLICT = CauseType.CONFLICT;

    public final CauseType type;
    public final String detail;

    Cause(CauseType type, String detail) {
        this.type = type;
        this.detail = detail;
    }

    @Override
    public String toString() {
        // For example, CONFLICT with the detail x gives "CONFLICT: x".
        return type + ": " + detail;
    }
}
