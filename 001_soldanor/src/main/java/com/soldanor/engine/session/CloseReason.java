/*
 * Wraps one error code as the reason a session closed.
 */
package com.soldanor.engine.session;

import com.soldanor.protocol.ErrorCode;

/** Why a session was closed. */
public class CloseReason {
    public final ErrorCode detail;

    public CloseReason(ErrorCode detail) {
        this.detail = detail;
    }

    @Override
    public String toString() {
        // A null detail prints as "null" instead of throwing.
        return String.valueOf(detail);
    }
}
