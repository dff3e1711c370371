package com.soldanor.util;

/** Turns an encoded text back into the plain text. */
public interface Decoder<E extends Exception> {
    String decode(String s) throws E;
}
