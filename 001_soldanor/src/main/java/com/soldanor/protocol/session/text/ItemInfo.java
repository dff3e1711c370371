package com.soldanor.protocol.session.text;

import com.soldanor.text.ParseException2;
import com.soldanor.util.MimeType;

import java.util.Locale;

/**
 * A header value of the form {@code value; name=param; ...}: the leading value and its
 * parameters.
 */
public class ItemInfo {
    private final String key;
    private final MimeType item;

    public ItemInfo(String key, MimeType item) {
        this.key = key;
        this.item = item;
    }

    public String getKey() {
        return key;
    }

    /** The leading value, before the first ';'. */
    public MimeType getValue() {
        String s = item.toString();
        int i = s.indexOf(';');
        return MimeType.of((i < 0 ? s : s.substring(0, i)).trim());
    }

    /**
     * The value of the named parameter, or null if absent.
     *
     * @param name the parameter name (compared ignoring case).
     * @param unquote whether surrounding double quotes are removed.
     */
    public MimeType getParameter(String name, boolean unquote) throws ParseException2 {
        String[] parts = item.toString().split(";");
        for (int i = 1; i < parts.length; i++) {
            String p = parts[i];
            int eq = p.indexOf('=');
            if (eq < 0) {
                continue;
            }
            if (p.substring(0, eq).trim().toLowerCase(Locale.ENGLISH).equals(name.toLowerCase(Locale.ENGLISH))) {
                String v = p.substring(eq + 1).trim();
                if (unquote && v.startsWith("\"")) {
                    if (v.length() < 2 || !v.endsWith("\"")) {
                        throw new ParseException2("unterminated quoted string in " + key);
                    }
                    v = v.substring(1, v.length() - 1);
                }
                return MimeType.of(v);
            }
        }
        return null;
    }

    /**
     * The number after '=' in the item, or null when the item has no '='.
     *
     * @param positive whether the number must not be negative.
     */
    public Integer getInteger(boolean positive) throws ParseException2 {
        String s = item.toString();
        int eq = s.indexOf('=');
        if (eq < 0) {
            return null;
        }
        String v = s.substring(eq + 1).trim();
        int semi = v.indexOf(';');
        if (semi >= 0) {
            v = v.substring(0, semi).trim();
        }
        try {
            int n = Integer.parseInt(v);
            if (positive && n < 0) {
                throw new ParseException2("negative number in " + key + ": " + v);
            }
            return n;
        } catch (NumberFormatException e) {
            throw new ParseException2("not a number in " + key + ": " + v);
        }
    }

    @Override
    public String toString() {
        return item.toString();
    }
}
