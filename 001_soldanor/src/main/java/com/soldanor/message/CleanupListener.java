/*
 * Serves management a count of the registry's active subscriptions, the size of what
 * getActiveSessions(true) returns on each read.
 */
package com.soldanor.message;

/** The management bean of a subscription registry. */
class CleanupListener implements CleanupListenerMBean {
    private final SubscriptionRegistry registry;

    CleanupListener(SubscriptionRegistry registry) {
        this.registry = registry;
    }

    @Override
    public int getActiveSubscriptions() {
        return registry.getActiveSessions(true).size();
    }
}
