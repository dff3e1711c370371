package com.soldanor.subscriptions;

/**
 * The error answers the server gives to the requests of a session: each names its cause; a loss
 * of several updates also carries how many were lost.
 */
public final class ErrorCodes {

    public static final ErrorCodes DEFAULT = new ErrorCodes("DEFAULT", 0);
    public static final ErrorCodes UNEXPECTED = new ErrorCodes("UNEXPECTED", 0);
    public static final ErrorCodes SESSION_ERROR = new ErrorCodes("SESSION_ERROR", 0);
    public static final ErrorCodes SUBSCRIPTION_ERROR = new ErrorCodes("SUBSCRIPTION_ERROR", 0);
    public static final ErrorCodes FIELD_ERROR = new ErrorCodes("FIELD_ERROR", 0);
    public static final ErrorCodes MISSING_FIELDS = new ErrorCodes("MISSING_FIELDS", 0);
    public static final ErrorCodes ITEMS_ERROR = new ErrorCodes("ITEMS_ERROR", 0);
    public static final ErrorCodes ITEM_FIELDS_ERROR = new ErrorCodes("ITEM_FIELDS_ERROR", 0);
    public static final ErrorCodes SCHEMA_ERROR = new ErrorCodes("SCHEMA_ERROR", 0);
    public static final ErrorCodes MODE_NOT_ALLOWED = new ErrorCodes("MODE_NOT_ALLOWED", 0);
    public static final ErrorCodes MODE_ERROR = new ErrorCodes("MODE_ERROR", 0);
    public static final ErrorCodes STATE_ERROR = new ErrorCodes("STATE_ERROR", 0);
    public static final ErrorCodes DATA_KEY_NOT_ALLOWED = new ErrorCodes("DATA_KEY_NOT_ALLOWED", 0);
    public static final ErrorCodes FILTERING_NOT_ALLOWED = new ErrorCodes("FILTERING_NOT_ALLOWED", 0);
    public static final ErrorCodes FREQUENCY_CONFLICT = new ErrorCodes("FREQUENCY_CONFLICT", 0);
    public static final ErrorCodes FILTER_RESTRICTED = new ErrorCodes("FILTER_RESTRICTED", 0);
    public static final ErrorCodes RECONF_NOT_ALLOWED = new ErrorCodes("RECONF_NOT_ALLOWED", 0);
    public static final ErrorCodes PENDING_REQUEST = new ErrorCodes("PENDING_REQUEST", 0);
    public static final ErrorCodes KEY_FIELD_MISSING = new ErrorCodes("KEY_FIELD_MISSING", 0);
    public static final ErrorCodes COMMAND_FIELD_MISSING = new ErrorCodes("COMMAND_FIELD_MISSING", 0);
    public static final ErrorCodes STALE_SEQUENCE = new ErrorCodes("STALE_SEQUENCE", 0);
    public static final ErrorCodes DUPLICATE_SEQUENCE = new ErrorCodes("DUPLICATE_SEQUENCE", 0);
    public static final ErrorCodes UPDATE_LOST = new ErrorCodes("UPDATE_LOST", 1);
    public static final ErrorCodes LOST = UPDATE_LOST;

    private final String name;
    private final int count;

    /** The code written for this answer on a session's line (the count of a loss included). */
    public final String code;

    /** The text of the answer. */
    public final String description;

    private ErrorCodes(String name, int count) {
        this.name = name;
        this.count = count;
        this.code = toString();
        this.description = name;
    }

    /** The answer for a run of {@code count} consecutive updates that were lost. */
    public static ErrorCodes updatesLost(int count) {
        return new ErrorCodes("UPDATES_LOST", count);
    }

    public String getName() {
        return name;
    }

    /** The number of updates lost, for the loss answers; 0 for the others. */
    public int getCount() {
        return count;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ErrorCodes && ((ErrorCodes) o).name.equals(name) && ((ErrorCodes) o).count == count;
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + count;
    }

    @Override
    public String toString() {
        return count > 1 ? name + "(" + count + ")" : name;
    }
}
