package com.soldanor.http.session;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** The status line and header fields of an HTTP response. */
public class ResponseHeaders {

    /** The name the server gives itself in its responses. */
    public static final String SERVER_TYPE = "Soldanor";

    private final boolean compressionAllowed;
    private String protocol = "HTTP/1.1";
    private int status = 200;
    private String reason = "";
    private String contentType;
    private final List<String[]> fields = new ArrayList<>();

    /**
     * @param compressionAllowed whether the listener allows gzip-coded responses.
     */
    public ResponseHeaders(boolean compressionAllowed) {
        this.compressionAllowed = compressionAllowed;
    }

    public void setStatus(String protocol, int status, String reason) {
        this.protocol = protocol;
        this.status = status;
        this.reason = reason;
    }

    public int getStatus() {
        return status;
    }

    /** Sets a header field, replacing a field of the same name. */
    public void setHeader(String name, String value) {
        for (String[] f : fields) {
            if (f[0].equalsIgnoreCase(name)) {
                f[1] = value;
                return;
            }
        }
        fields.add(new String[] {name, value});
    }

    public String getHeader(String name) {
        for (String[] f : fields) {
            if (f[0].equalsIgnoreCase(name)) {
                return f[1];
            }
        }
        return null;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    /** Marks the response's content as last modified at the given time (ms since the epoch). */
    public void setCacheTime(long time) {
        setDateHeader("Last-Modified", new Date(time));
    }

    /** Sets a header field to a date in the HTTP form (RFC 1123, GMT). */
    public void setDateHeader(String name, Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        setHeader(name, format.format(date));
    }

    /** True when the listener allows compression and the content is text. */
    public boolean canCompress() {
        if (!compressionAllowed || contentType == null) {
            return false;
        }
        String type = contentType.toLowerCase(Locale.ENGLISH);
        return type.startsWith("text/") || type.contains("xml") || type.contains("json") || type.contains("javascript");
    }

    /** Removes the status and the fields set so far (the response starts over). */
    public void reset() {
        status = 200;
        reason = "";
        contentType = null;
        fields.clear();
    }

    /**
     * The head as sent: the status line, the fields and the empty line. A field whose name was
     * not given (empty) is left out.
     */
    public byte[] toBytes(long contentLength) {
        StringBuilder sb = new StringBuilder();
        sb.append(protocol).append(' ').append(status).append(' ').append(reason).append("\r\n");
        sb.append("Server: ").append(SERVER_TYPE).append("\r\n");
        if (contentType != null) {
            sb.append("Content-Type: ").append(contentType).append("\r\n");
        }
        if (contentLength >= 0) {
            sb.append("Content-Length: ").append(contentLength).append("\r\n");
        }
        for (String[] f : fields) {
            if (!f[0].isEmpty()) {
                sb.append(f[0]).append(": ").append(f[1]).append("\r\n");
            }
        }
        sb.append("\r\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
