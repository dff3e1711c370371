package com.soldanor.tls;

import javax.net.ssl.SSLEngine;

/** Gives access to the SSLEngine of a {@link TlsChannel}, to configure it before the handshake. */
public final class TlsEngine {
    private TlsEngine() {
    }

    public static SSLEngine of(TlsChannel channel) {
        return TlsChannel.getEngine(channel);
    }
}
