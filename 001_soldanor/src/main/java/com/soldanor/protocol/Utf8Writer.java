package com.soldanor.protocol;

import com.soldanor.internal.EncodedWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/** Writes text to a stream in the given charset (UTF-8 for most frames). */
public class Utf8Writer extends OutputStreamWriter implements EncodedWriter {

    public Utf8Writer(OutputStream out, Charset charset) {
        super(out, charset);
    }

    @Override
    public void write(String text) throws IOException {
        super.write(text);
    }
}
