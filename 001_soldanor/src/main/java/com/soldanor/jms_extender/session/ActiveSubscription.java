package com.soldanor.jms_extender.session;

/**
 * A subscription whose messages are being delivered, with the task that delivers them.
 */
class ActiveSubscription {
  Subscription subscription;
  ActiveSubscriptionTask task;
}
