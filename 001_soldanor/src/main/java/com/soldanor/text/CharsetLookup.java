package com.soldanor.text;

import com.soldanor.util.Supplier2;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

/** The charset of a name, or null for a name that is not a supported charset. */
final class CharsetLookup implements Supplier2<Charset> {
    @Override
    public Charset get(String name) {
        try {
            return Charset.forName(name);
        } catch (IllegalCharsetNameException | UnsupportedCharsetException e) {
            return null;
        }
    }
}
