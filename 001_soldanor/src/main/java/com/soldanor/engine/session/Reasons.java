package com.soldanor.engine.session;

import com.soldanor.engine.Cause;
import com.soldanor.protocol.ErrorCode;

/** The prototypes of the reasons a session is closed for; {@link #toReason()} gives one. */
public enum Reasons {
    GENERIC(ErrorCode.UNKNOWN_SESSION),
    BIND_FAILED(ErrorCode.BIND_FAILED),
    REPLACED(ErrorCode.REPLACED),
    CONFLICT(ErrorCode.CONFLICT),
    UNSPECIFIED(ErrorCode.UNSPECIFIED),
    IDLE(ErrorCode.TIMEOUT),
    EXPIRED(ErrorCode.EXPIRED),
    CREATE(ErrorCode.TIMEOUT),
    POLL(ErrorCode.TIMEOUT),
    LENGTH(ErrorCode.TIMEOUT),
    HEARTBEAT(ErrorCode.TIMEOUT),
    EXPIRY(ErrorCode.EXPIRED),
    FORCE(ErrorCode.CLOSED);

    private final ErrorCode code;

    Reasons(ErrorCode code) {
        this.code = code;
    }

    public CloseReason toReason() {
        return new CloseReason(code.withDetail(0, name()));
    }

    /** The reason for a stream that ended for the given cause. */
    public static Reasons forCause(Cause cause) {
        return valueOf(cause.name());
    }
}
