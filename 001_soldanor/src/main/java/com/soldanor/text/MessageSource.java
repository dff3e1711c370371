package com.soldanor.text;

import com.soldanor.init.Logger2;
import com.soldanor.session.Connection;
import com.soldanor.util.MimeType;
import com.soldanor.util.Value;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads HTTP requests from the bytes of one connection: bytes are added as they come; once a
 * request's head (request line and header fields, up to the empty line) is complete, it is
 * parsed and a {@link MessageView} on it is given; the bytes after the head stay buffered.
 */
public class MessageSource {
    private static final Tag TAG = new Tag();

    private final Logger2 logger;
    private final Connection connection;
    private final String clientName;
    private final int maxHead;

    private byte[] data = new byte[0];
    private int length;
    private boolean closed;

    private MimeType[] items;
    private Line line;
    private Request request;

    /** A header field line: its name and value. */
    static final class Line {
        private final String name;
        private final Value value;

        Line(String name, Value value) {
            this.name = name;
            this.value = value;
        }

        String getName() {
            return name;
        }

        Value getValue() {
            return value;
        }
    }

    /**
     * @param maxHead the largest head accepted, in bytes.
     */
    public MessageSource(Connection connection, String clientName, int maxHead, Logger2 logger) {
        this.connection = connection;
        this.clientName = clientName;
        this.maxHead = maxHead;
        this.logger = logger;
    }

    /** Adds bytes that came on the connection. */
    public void append(byte[] bytes, int off, int len) {
        if (length + len > data.length) {
            data = Arrays.copyOf(data, Math.max(length + len, data.length * 2));
        }
        System.arraycopy(bytes, off, data, length, len);
        length += len;
    }

    /** Takes up to {@code max} buffered bytes (those after the last head read). */
    public byte[] take(int max) {
        int n = Math.min(max, length);
        byte[] out = Arrays.copyOf(data, n);
        System.arraycopy(data, n, data, 0, length - n);
        length -= n;
        return out;
    }

    /** Puts bytes back before the buffered ones (bytes read past the end of a body). */
    public void unread(byte[] bytes, int off, int len) {
        byte[] merged = new byte[len + length];
        System.arraycopy(bytes, off, merged, 0, len);
        System.arraycopy(data, 0, merged, len, length);
        data = merged;
        length = merged.length;
    }

    public int available() {
        return length;
    }

    public void close() {
        closed = true;
        if (request != null) {
            request.close();
        }
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Reads the next request head if it is complete.
     *
     * @return the view on the request, or null while the head is incomplete.
     * @throws ProtocolException2 if the head is malformed or too large.
     */
    public MessageView next() throws ProtocolException2 {
        int end = -1;
        for (int i = 3; i < length; i++) {
            if (data[i] == '\n' && data[i - 1] == '\r' && data[i - 2] == '\n' && data[i - 3] == '\r') {
                end = i + 1;
                break;
            }
        }
        if (end < 0) {
            if (length > maxHead) {
                throw new ProtocolException2(null, true, "request head longer than " + maxHead + " bytes");
            }
            return null;
        }
        if (end > maxHead) {
            throw new ProtocolException2(null, true, "request head longer than " + maxHead + " bytes");
        }
        String head = new String(data, 0, end - 4, StandardCharsets.ISO_8859_1);
        System.arraycopy(data, end, data, 0, length - end);
        length -= end;
        String[] lines = head.split("\r\n");
        int first = 0;
        while (first < lines.length && lines[first].isEmpty()) {
            first++; // empty lines before a request line are ignored
        }
        if (first == lines.length) {
            throw new ProtocolException2(null, true, "empty request");
        }
        String[] parts = lines[first].split(" ");
        if (parts.length != 3 || parts[0].isEmpty() || parts[1].isEmpty() || !parts[2].startsWith("HTTP/")) {
            throw new ProtocolException2(null, true, "bad request line: " + MimeType.of(lines[first]).truncate(100));
        }
        items = new MimeType[] {MimeType.of(parts[0]), MimeType.of(parts[1]), MimeType.of(parts[2])};
        request = new Request(parts[0], parts[1], parts[2], connection, clientName);
        line = null;
        for (int i = first + 1; i < lines.length; i++) {
            String l = lines[i];
            int colon = l.indexOf(':');
            if (colon <= 0 || l.charAt(0) == ' ' || l.charAt(0) == '\t') {
                throw new ProtocolException2(parts[1], true, "bad header field: " + MimeType.of(l).truncate(100));
            }
            line = new Line(l.substring(0, colon).trim(), new Value(l.substring(colon + 1).trim()));
            request.addField(line.getName(), line.getValue().asString());
        }
        return new MessageView(this, TAG);
    }

    static Logger2 accessLogger(MessageSource source) {
        return source.logger;
    }

    static boolean accessHasData(MessageSource source) {
        return source.length > 0;
    }

    static byte[] accessPayload(MessageSource source) {
        return Arrays.copyOf(source.data, source.length);
    }

    static MimeType[] accessItems(MessageSource source) {
        return source.items;
    }

    static Request accessRequest(MessageSource source) {
        return source.request;
    }

    static Line accessLine(MessageSource source) {
        return source.line;
    }
}
