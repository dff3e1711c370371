package com.soldanor.scheduling;

/** What a connection negotiated when it was opened for a stream. */
public class Negotiation {
}
