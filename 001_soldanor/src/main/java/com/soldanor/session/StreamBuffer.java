package com.soldanor.session;

import com.soldanor.message.StreamSink;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;

/**
 * The text of a session's stream as its writers compose it: the pieces are appended, each command
 * is ended by a line end, and a flush hands the text composed so far to the stream's writer.
 */
public class StreamBuffer implements StreamSink {

    private static final String COMMAND_END = "\r\n";

    private final Writer out;
    private final StringBuilder text = new StringBuilder();

    public StreamBuffer(Writer out) {
        this.out = out;
    }

    public void append(String piece) {
        text.append(piece);
    }

    public void endCommand() {
        text.append(COMMAND_END);
    }

    @Override
    public void flush() {
        try {
            out.write(text.toString());
            text.setLength(0);
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() {
        try {
            flush();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
