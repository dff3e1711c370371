package com.soldanor.text;

import com.soldanor.init.BaseException;

/** A request that breaks the protocol's syntax (e.g. a bad chunk), for the given URL. */
public class ProtocolException2 extends BaseException {
    private static final long serialVersionUID = 1L;

    private final String url;
    private final boolean closeConnection;

    public ProtocolException2(String url, String message) {
        this(url, false, message);
    }

    /**
     * @param closeConnection whether the connection can no longer be used (the stream is out of
     *        step).
     */
    public ProtocolException2(String url, boolean closeConnection, String message) {
        super(message);
        this.url = url;
        this.closeConnection = closeConnection;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCloseConnection() {
        return closeConnection;
    }
}
