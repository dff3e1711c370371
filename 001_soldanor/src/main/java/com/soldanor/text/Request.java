package com.soldanor.text;

import com.soldanor.session.Connection;
import com.soldanor.util.MimeType;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A parsed HTTP request: its request line, its header fields (names compared ignoring case,
 * repeated fields joined by commas) and, once read, its body.
 */
public class Request {
    private final String method;
    private final String target;
    private final String protocol;
    private final Map<String, String> fields = new LinkedHashMap<>();
    private final Connection connection;
    private final String clientName;
    private boolean restricted;
    private boolean registered;
    private boolean closed;
    private String charset;
    private String body;

    public Request(String method, String target, String protocol, Connection connection, String clientName) {
        this.method = method;
        this.target = target;
        this.protocol = protocol;
        this.connection = connection;
        this.clientName = clientName;
    }

    /** Adds a header field; a repeated field gets the new value after a comma. */
    void addField(String name, String value) {
        String key = name.toLowerCase(Locale.ENGLISH);
        String old = fields.get(key);
        fields.put(key, old == null ? value : old + ", " + value);
    }

    /** The value of the header field, or null if the request has none. */
    public MimeType lookupValue(String name) {
        String value = fields.get(name.toLowerCase(Locale.ENGLISH));
        return value == null ? null : MimeType.of(value);
    }

    /** The header field as a list of comma-separated items, or null. */
    public ItemList getList(String name) {
        MimeType value = lookupValue(name);
        return value == null ? null : new ItemList(name, value);
    }

    /** The header field as a value with parameters, or null. */
    public ItemEntry getInfo(String name) {
        MimeType value = lookupValue(name);
        return value == null ? null : new ItemEntry(name, value);
    }

    /** The method of the request line. */
    public MimeType getRoot() {
        return MimeType.of(method);
    }

    /** The request target as received. */
    public MimeType getSessionId() {
        return MimeType.of(target);
    }

    public String getProtocol() {
        return protocol;
    }

    /** The path of the target, percent-decoded. */
    public String getPath() {
        String path = target;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        return URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** The query of the target (after '?'), or null. */
    public MimeType getPrefix() {
        int q = target.indexOf('?');
        return q < 0 ? null : MimeType.of(target.substring(q + 1));
    }

    /** The fragment of the target (after '#'), or null. */
    public MimeType getSuffix() {
        int h = target.indexOf('#');
        return h < 0 ? null : MimeType.of(target.substring(h + 1));
    }

    public Connection getConnection() {
        return connection;
    }

    public String getClientName() {
        return clientName;
    }

    public String getDescription() {
        return method + " " + target + " from " + clientName;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public boolean isRegistered() {
        return registered;
    }

    /** Sets what the authentication of the request found. */
    public void setAuthentication(boolean restricted, boolean registered) {
        this.restricted = restricted;
        this.registered = registered;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    /** The charset the body was decoded with, or null while no body was decoded. */
    public String getCharset() {
        return charset;
    }

    /** The decoded body, or null if the request has none. */
    public String getBody() {
        return body;
    }

    public void setBody(String body, String charset) {
        this.body = body;
        this.charset = charset;
    }

    @Override
    public String toString() {
        return getDescription();
    }
}
