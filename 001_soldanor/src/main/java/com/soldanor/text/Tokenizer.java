package com.soldanor.text;

import com.soldanor.util.MimeType;

/**
 * Splits a header value at a separator char; a separator inside a quoted string does not split
 * when quotes are honoured.
 */
final class Tokenizer {
    private final String text;
    private int position;

    Tokenizer(MimeType text) {
        this.text = text.toString();
        this.position = 0;
    }

    /** True while a part is left (a text of n separators has n + 1 parts). */
    boolean hasMore() {
        return position <= text.length();
    }

    /**
     * The next part, up to the separator or the end.
     *
     * @param separator the char that ends a part.
     * @param trim whether blanks around the part are dropped.
     * @param quotes whether a separator within double quotes belongs to the part.
     */
    MimeType next(char separator, boolean trim, boolean quotes) {
        int start = position;
        int i = start;
        boolean quoted = false;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (quotes && c == '"') {
                quoted = !quoted;
            } else if (quotes && quoted && c == '\\') {
                i++;
            } else if (c == separator && !quoted) {
                break;
            }
            i++;
        }
        int end = Math.min(i, text.length());
        position = end + 1;
        String part = text.substring(start, end);
        return MimeType.of(trim ? part.trim() : part);
    }
}
