/*
 * A subscription is ACTIVE only with a consumer and while not closed.
 */
package com.soldanor.jms_extender.session;

public enum SubscriptionState {
  ACTIVE, INACTIVE
}
