package com.soldanor.protocol;

/** The end of the protocol a session's listener is created for. */
public interface ProtocolEndpoint {
}
