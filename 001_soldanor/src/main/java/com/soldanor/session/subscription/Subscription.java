package com.soldanor.session.subscription;

/** A subscription of a client session, as the listeners of a resource are told of it. */
public interface Subscription {
}
