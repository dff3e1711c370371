/*
 * Holds twelve gauges and three event counters for one monitored resource. Each is created with
 * the object and never replaced, since the fields are final. Package code reaches them only
 * through the static accessors, each of which takes the Resource and returns the matching field.
 */
package com.soldanor.jmx;

/**
 * The monitoring of a resource of the server: the levels and counts that its listeners
 * ({@link ResourceStateListener}, {@link ResourceEventListener}, {@link SubscriptionStateListener}) keep.
 */
class Resource {
    /**
     * Because the field is final, every accessor call on one Resource returns this same Gauge
     * instance, so an update made through it is seen by every other caller.
     */
    private final Gauge overall = new Gauge();
    private final Gauge client = new Gauge();
    private final Gauge command = new Gauge();
    private final Gauge thread = new Gauge();
    private final Gauge socket = new Gauge();
    private final Gauge snapshot = new Gauge();
    private final Gauge subscription = new Gauge();
    private final Gauge connectionUpdate = new Gauge();
    private final Gauge connecting = new Gauge();
    private final Gauge connected = new Gauge();
    private final Gauge secure = new Gauge();
    private final Gauge plain = new Gauge();
    /**
     * These three fields count events rather than levels. As with the gauges, the accessors hand
     * out the instance itself, so an increment through it changes this Resource's own figures.
     */
    private final EventCounter defaultEvents = new EventCounter();
    private final EventCounter rejected = new EventCounter();
    private final EventCounter excess = new EventCounter();

    /**
     * The caller passes the Resource in, so a null argument ends in a NullPointerException when
     * the field is read.
     */
    static Gauge overallGauge(Resource resource) {
        return resource.overall;
    }

    static Gauge clientGauge(Resource resource) {
        return resource.client;
    }

    static Gauge commandGauge(Resource resource) {
        return resource.command;
    }

    static Gauge threadGauge(Resource resource) {
        return resource.thread;
    }

    static Gauge socketGauge(Resource resource) {
        return resource.socket;
    }

    static Gauge snapshotGauge(Resource resource) {
        return resource.snapshot;
    }

    static Gauge subscriptionGauge(Resource resource) {
        return resource.subscription;
    }

    static Gauge connectionUpdateGauge(Resource resource) {
        return resource.connectionUpdate;
    }

    static Gauge connectingGauge(Resource resource) {
        return resource.connecting;
    }

    static Gauge connectedGauge(Resource resource) {
        return resource.connected;
    }

    static Gauge secureGauge(Resource resource) {
        return resource.secure;
    }

    static Gauge plainGauge(Resource resource) {
        return resource.plain;
    }

    static EventCounter defaultCounter(Resource resource) {
        return resource.defaultEvents;
    }

    static EventCounter rejectedCounter(Resource resource) {
        return resource.rejected;
    }

    static EventCounter excessCounter(Resource resource) {
        return resource.excess;
    }
}
