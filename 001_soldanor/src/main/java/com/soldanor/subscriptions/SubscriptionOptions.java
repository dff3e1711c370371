package com.soldanor.subscriptions;

/** The options a client gives with a subscription. */
public class SubscriptionOptions {
}
