package com.soldanor.server.modes;

/** The older protocol, which does not complete targets from the connection. */
public interface LegacyMode extends ProtocolMode {
}
