package com.soldanor.text;

/** Input that ends within a multi-byte sequence: carries the chars decoded so far. */
class IncompleteInputException extends Exception {
    private static final long serialVersionUID = 1L;

    final char[] chars;
    final int charCount;
    final int remainingBytes;

    IncompleteInputException(char[] chars, int charCount, int remainingBytes) {
        super(remainingBytes + " undecoded bytes");
        this.chars = chars;
        this.charCount = charCount;
        this.remainingBytes = remainingBytes;
    }
}
