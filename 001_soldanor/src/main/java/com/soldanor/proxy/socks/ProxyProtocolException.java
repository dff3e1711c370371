package com.soldanor.proxy.socks;

/** A PROXY protocol header that is malformed or not supported. */
public class ProxyProtocolException extends Exception {
    private static final long serialVersionUID = 1L;

    public ProxyProtocolException(String message) {
        super(message);
    }

    public ProxyProtocolException(String message, Throwable cause) {
        super(message, cause);
    }
}
