package com.soldanor.util;

/** The parts of a text between the occurrences of a separator, in order. */
public class Tokenizer {
    private final MimeType text;
    private final String separator;
    private int position;

    Tokenizer(MimeType text, String separator) {
        this.text = text;
        this.separator = separator;
        this.position = 0;
    }

    /** True while a part is left (a text of n separators has n + 1 parts). */
    public boolean hasMoreTokens() {
        return position <= text.length();
    }

    public MimeType nextToken() {
        if (!hasMoreTokens()) {
            throw new java.util.NoSuchElementException();
        }
        String s = text.toString();
        int end = separator.isEmpty() ? -1 : s.indexOf(separator, position);
        MimeType token;
        if (end < 0) {
            token = MimeType.of(s.substring(position));
            position = s.length() + 1;
        } else {
            token = MimeType.of(s.substring(position, end));
            position = end + separator.length();
        }
        return token;
    }
}
