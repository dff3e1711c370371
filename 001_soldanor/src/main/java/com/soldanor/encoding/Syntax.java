package com.soldanor.encoding;

/** The characters a request of the text protocol is written with. */
final class Syntax {

    /** The protocol's syntax: values are set apart as in the table messages, by '|'. */
    static final Syntax DEFAULT = new Syntax('|');

    /** The character that comes before each value of a list. */
    final char quoteChar;

    private Syntax(char quoteChar) {
        this.quoteChar = quoteChar;
    }
}
