package com.soldanor.protocol;

/** The protocols a connection's handshake can be made with. */
public enum Protocol {
    TLCP
}
