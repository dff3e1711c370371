package com.soldanor.text;

import com.soldanor.util.MimeType;

/**
 * Shared string tables of the text package. No table is shipped, so {@link #getTable()} and
 * {@link #get()} give null (the callers then take their plain path).
 */
public final class StringTables {
    private StringTables() {
    }

    public static String[] getTable() {
        return null;
    }

    public static String[] get() {
        return getTable();
    }

    /** The value as a decimal long. */
    public static Long parseLong(MimeType value) throws ParseException2 {
        if (value == null) {
            throw new ParseException2("no value");
        }
        try {
            return Long.valueOf(Long.parseLong(value.toString().trim()));
        } catch (NumberFormatException e) {
            throw new ParseException2("not a number: " + value.truncate(30));
        }
    }
}
