package com.soldanor.transport;

/** The options a transport of a session is set with. */
public class TransportOptions {
}
