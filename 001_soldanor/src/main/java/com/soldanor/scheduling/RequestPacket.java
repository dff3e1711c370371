package com.soldanor.scheduling;

/** A request packet a subscriber handles for its session. */
public class RequestPacket {
}
