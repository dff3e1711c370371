package com.soldanor.protocol;

import com.soldanor.data.store.FieldValue;

/** The handshake that opened a connection's session: the protocol it used and the values it carried. */
public final class Handshake {

    public final Protocol protocol;

    public final FieldValue values;

    public Handshake(Protocol protocol, FieldValue values) {
        this.protocol = protocol;
        this.values = values;
    }
}
