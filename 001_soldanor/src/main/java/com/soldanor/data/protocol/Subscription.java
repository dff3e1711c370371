package com.soldanor.data.protocol;

/** A subscription request as it is written for a session. */
public interface Subscription {
}
