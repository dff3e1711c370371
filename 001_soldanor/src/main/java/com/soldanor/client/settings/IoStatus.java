package com.soldanor.client.settings;

/** How the connection of a session ended: its kind, and the status and text that came with it. */
public class IoStatus {
    public enum Kind {
        CLOSED, TIMEOUT, RESET, REFUSED,
        /** Ended by an I/O failure of no ordinary kind. */
        FAILED
    }

    public final Kind kind;
    public final int status;
    public final String text;

    public IoStatus(Kind kind, int status, String text) {
        this.kind = kind;
        this.status = status;
        this.text = text;
    }

    public boolean isTimeout() {
        return kind == Kind.TIMEOUT;
    }

    public boolean isReset() {
        return kind == Kind.RESET;
    }

    public boolean isRefused() {
        return kind == Kind.REFUSED;
    }

    /** Whether the connection ended otherwise than the ordinary ways (closed, timed out, reset, refused). */
    public boolean isSevere() {
        return kind == Kind.FAILED;
    }
}
