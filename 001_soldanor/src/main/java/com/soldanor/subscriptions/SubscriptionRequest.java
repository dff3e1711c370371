package com.soldanor.subscriptions;

/** A request of a client to open a stream or a subscription of its session. */
public class SubscriptionRequest {
}
