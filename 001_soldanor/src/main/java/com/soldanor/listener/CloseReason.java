package com.soldanor.listener;

import com.soldanor.selector.kind;
import com.soldanor.server.io.status.CloseCodes;

/**
 * Why a connection was closed: a code (see {@link CloseCodes}), a category and a detail. The
 * static instances are prototypes: {@link #create()} gives a reason of the same kind.
 */
public class CloseReason {
    public static final CloseReason NORMAL = new CloseReason(CloseCodes.NORMAL, "normal", null);
    public static final CloseReason UNEXPECTED = new CloseReason(CloseCodes.UNEXPECTED, "unexpected", null);
    public static final CloseReason IO_ERROR = new CloseReason(CloseCodes.IO_ERROR, "io", null);
    public static final CloseReason PEER_CLOSED = new CloseReason(CloseCodes.PEER_CLOSED, "peer", null);
    public static final CloseReason READ_TIMEOUT = new CloseReason(CloseCodes.TEMPORARY_TIMEOUT, "timeout", "read");
    public static final CloseReason WRITE_TIMEOUT = new CloseReason(CloseCodes.WRITE_TIMEOUT, "timeout", "write");
    public static final CloseReason TIMEOUT = new CloseReason(CloseCodes.TIMEOUT, "timeout", null);

    public final int code;
    public final String message;
    public final String detail;
    private final String category;

    public CloseReason(int code, String category, String detail) {
        this(code, category, detail, null);
    }

    public CloseReason(int code, String category, String detail, String message) {
        this.code = code;
        this.category = category;
        this.detail = detail;
        this.message = message;
    }

    /** A new reason of the same kind as this one. */
    public CloseReason create() {
        return new CloseReason(code, category, detail, message);
    }

    /** A new reason of the same kind as this one, with a message. */
    public CloseReason create(String message) {
        return new CloseReason(code, category, detail, message);
    }

    /** The reason of a connection whose key, waiting for the given kind of event, timed out. */
    public static CloseReason forKind(kind k) {
        switch (k) {
            case read:
                return READ_TIMEOUT.create();
            case write:
                return WRITE_TIMEOUT.create();
            default:
                return TIMEOUT.create(String.valueOf(k));
        }
    }

    public int getCode() {
        return code;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public String toString() {
        return category + (detail != null ? "/" + detail : "") + (message != null ? ": " + message : "");
    }
}
