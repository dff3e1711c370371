package com.soldanor.text;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/** Inflates a deflate-coded request body for the decoder; the inflater is ended on close. */
final class InflaterStream extends InflaterInputStream {
    private final ChunkedBodyDecoder decoder;

    InflaterStream(ChunkedBodyDecoder decoder, InputStream in, Inflater inflater, int size) {
        super(in, inflater, Math.max(size, 1));
        this.decoder = decoder;
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            inf.end();
        }
    }
}
