/*
 * Timer listener that, when it ticks, measures the milliseconds since it was created. It reports
 * that duration to SubscriptionRegistry.closeFor together with its stored owner, subscription key,
 * method id and status.
 */
package com.soldanor.message;

import com.soldanor.scheduler.TimeListener;
import com.soldanor.registry.map.ActivationException;
import com.soldanor.session.scheduling.RequestStatus;

class LatencyCallback implements TimeListener {
  final SubscriptionRegistry owner;
  private final String subscriptionKey;
  private final int methodId;
  private final long startTime;
  private final RequestStatus statistics;

  public LatencyCallback(
          SubscriptionRegistry owner,
          String subscriptionKey,
          int methodId,
          RequestStatus statistics) {
    this.owner = owner;
    this.subscriptionKey = subscriptionKey;
    this.methodId = methodId;
    this.statistics = statistics;
    // Taken at construction, so a callback created at 1000 ms and ticking at 1250 ms reports 250.
    // The time argument passed to onTick is not used.
    this.startTime = System.currentTimeMillis();
  }

  @Override
  public void onTick(long time) {
    // Time elapsed since this callback was created
    long duration = System.currentTimeMillis() - this.startTime;

    // An ActivationException from closeFor is caught and discarded, so onTick always returns
    // normally for that case.
    try {
      SubscriptionRegistry.closeFor(this.owner, this.subscriptionKey, this.methodId, duration, this.statistics);
    } catch (ActivationException e) {

    }
  }
}
