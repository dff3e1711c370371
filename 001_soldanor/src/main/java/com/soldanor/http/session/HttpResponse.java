package com.soldanor.http.session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * An HTTP response being built: its headers and its body, buffered until the whole response is
 * taken with {@link #toBytes()}.
 */
public class HttpResponse {
    private final ResponseHeaders headers;
    private ByteArrayOutputStream body = new ByteArrayOutputStream();
    private Charset charset = StandardCharsets.ISO_8859_1;
    private PrintWriter writer;
    private boolean bodyTaken;
    private int contentLength = -1;
    private boolean headOnly;
    private boolean finished;

    /**
     * @param compressionAllowed whether the listener allows gzip-coded responses.
     */
    public HttpResponse(boolean compressionAllowed) {
        this.headers = new ResponseHeaders(compressionAllowed);
    }

    /** Starts the response, with room for a body of the given KB. */
    public void begin(int kb) {
        body = new ByteArrayOutputStream(Math.max(kb, 1) * 1024);
        writer = null;
        bodyTaken = false;
        finished = false;
    }

    /** Marks the response as complete. */
    public void finish() {
        flushWriter();
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    /** A response to HEAD: the head is sent without the body. */
    public void setHeadOnly(boolean headOnly) {
        this.headOnly = headOnly;
    }

    public ResponseHeaders getHeaders() {
        return headers;
    }

    /** The length the body is announced with. */
    public void setContentLength(int length) {
        this.contentLength = length;
        if (length > 0 && body.size() == 0 && !bodyTaken) {
            body = new ByteArrayOutputStream(length);
        }
    }

    public OutputStream getOutputStream() {
        bodyTaken = true;
        return body;
    }

    /** A writer on the body, in the charset of the content type. */
    public PrintWriter getWriter() {
        if (writer == null) {
            writer = new PrintWriter(new OutputStreamWriter(body, charset));
        }
        bodyTaken = true;
        return writer;
    }

    public void setContentType(String type, Charset charset) {
        flushWriter();
        this.charset = charset;
        this.writer = null;
        headers.setContentType(type + "; charset=" + charset.name());
    }

    /** Drops the status, headers and body written so far. */
    public void reset() {
        headers.reset();
        body = new ByteArrayOutputStream();
        writer = null;
        bodyTaken = false;
        contentLength = -1;
    }

    public int getBodyLength() {
        flushWriter();
        return body.size();
    }

    public byte[] getBody() {
        flushWriter();
        return body.toByteArray();
    }

    /**
     * Gzip-codes the body written so far.
     *
     * @param maxAge the freshness lifetime set on the response (a cached response varies with
     *        the client's accepted codings).
     * @return true if the body was compressed.
     */
    public boolean compress(int maxAge) throws IOException {
        flushWriter();
        if (body.size() == 0) {
            return false;
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream(body.size() / 2 + 64);
        try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
            body.writeTo(gz);
        }
        body = zipped;
        contentLength = zipped.size();
        headers.setHeader("Content-Encoding", "gzip");
        if (maxAge > 0) {
            headers.setHeader("Vary", "Accept-Encoding");
        }
        return true;
    }

    private void flushWriter() {
        if (writer != null) {
            writer.flush();
        }
    }

    /** The response as sent: head, then body (no body for HEAD). */
    public byte[] toBytes() {
        flushWriter();
        int length = body.size() > 0 || contentLength < 0 ? body.size() : contentLength;
        byte[] head = headers.toBytes(length);
        if (headOnly) {
            return head;
        }
        byte[] all = new byte[head.length + body.size()];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(body.toByteArray(), 0, all, head.length, body.size());
        return all;
    }
}
