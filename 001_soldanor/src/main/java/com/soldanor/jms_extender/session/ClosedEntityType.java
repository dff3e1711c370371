package com.soldanor.jms_extender.session;

/**
 * What goes with a session that is closed: the session alone, or also its subscriptions and
 * producers.
 */
enum ClosedEntityType {
  SESSION, ALL
}
