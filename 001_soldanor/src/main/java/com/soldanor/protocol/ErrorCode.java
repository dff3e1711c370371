package com.soldanor.protocol;

/**
 * The code of an answer that ends a request or a session. The constants are prototypes:
 * {@link #create()} and {@link #withDetail(int, String)} give a code of the same kind
 * ({@link #code} is the prototype), with the status and text of what caused it.
 */
public final class ErrorCode {
    /** Closed on request (destroy) or normally. */
    public static final ErrorCode CLOSED = new ErrorCode("CLOSED");
    /** Closed because the client stopped sending. */
    public static final ErrorCode TIMEOUT = new ErrorCode("TIMEOUT");
    /** Closed because the connection was reset. */
    public static final ErrorCode RESET = new ErrorCode("RESET");
    /** Refused by the metadata provider or the server. */
    public static final ErrorCode REFUSED = new ErrorCode("REFUSED");
    /** Refused: the server holds its most sessions. */
    public static final ErrorCode SERVER_FULL = new ErrorCode("SERVER_FULL");
    /** The session's time to live ran out. */
    public static final ErrorCode EXPIRED = new ErrorCode("EXPIRED");
    /** Replaced by a new session that named it. */
    public static final ErrorCode REPLACED = new ErrorCode("REPLACED");
    /** Closed because of a conflicting session of the same user. */
    public static final ErrorCode CONFLICT = new ErrorCode("CONFLICT");
    /** The session could not be bound to its first connection. */
    public static final ErrorCode BIND_FAILED = new ErrorCode("BIND_FAILED");
    /** The session is unknown, or its state is lost. */
    public static final ErrorCode UNKNOWN_SESSION = new ErrorCode("UNKNOWN_SESSION");
    /** Closed for no given reason. */
    public static final ErrorCode UNSPECIFIED = new ErrorCode("UNSPECIFIED");

    /** The prototype of this code. */
    public final ErrorCode code;
    public final String name;
    public final int status;
    public final String text;

    private ErrorCode(String name) {
        this.code = this;
        this.name = name;
        this.status = 0;
        this.text = null;
    }

    private ErrorCode(ErrorCode prototype, int status, String text) {
        this.code = prototype;
        this.name = prototype.name;
        this.status = status;
        this.text = text;
    }

    /** The code of this kind (its prototype). */
    public ErrorCode value() {
        return code;
    }

    public ErrorCode create() {
        return new ErrorCode(code, 0, null);
    }

    public ErrorCode withDetail(int status, String text) {
        return new ErrorCode(code, status, text);
    }

    @Override
    public String toString() {
        return name + (text != null ? " (" + status + ": " + text + ")" : "");
    }
}
