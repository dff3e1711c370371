package com.soldanor.core.text;

/**
 * Tells the characters that cost more when sent as inserted text than when kept from the old
 * value: those the protocol writes escaped (controls, the characters outside printable ASCII
 * and the protocol's separators).
 */
public final class CharClassifier {
    private CharClassifier() {
    }

    public static boolean isBlocked(int codePoint) {
        if (codePoint < 0x20 || codePoint >= 0x7F) {
            return true;
        }
        switch (codePoint) {
        case '|':
        case '%':
        case '#':
        case '$':
            return true;
        default:
            return false;
        }
    }
}
