package com.soldanor.proxy.socks;

/** The PROXY protocol header could not be read (e.g. it did not come in time). */
public class ProxyReadException extends ProxyProtocolException {
    private static final long serialVersionUID = 1L;

    public ProxyReadException(String message) {
        super(message);
    }
}
