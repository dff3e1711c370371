package com.soldanor.util;

/** Removes the escapes from a text. */
public interface Unescaper {
    String unescape(String value);
}
