package com.soldanor.scheduler;

/**
 * The kind of work a scope (and the host serving it) is for; the monitoring groups the pools by it.
 */
public enum Transport {
    SSL, ACCEPT, SERVER, SNAPSHOT, EVENTS, PUMP, MPN_EXECUTOR, MPN_TAKEOVER, MPN_NOTIFIER, OTHER
}
