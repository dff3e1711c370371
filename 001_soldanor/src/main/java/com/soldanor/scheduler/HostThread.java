package com.soldanor.scheduler;

/**
 * A thread of a {@link ConnectionHost}: {@link ConnectionHost#currentHost()} gives its host.
 * It belongs to the host's thread group and, for durable scopes, registers its requests in the
 * host's {@link RequestQueue}.
 */
public abstract class HostThread extends MeteredThread {
    private final ConnectionHost host;

    /**
     * Waiting times go to the host's primary channel, running times to its secondary one (or to the
     * host's own channel if it has none), the times spent in traced events to the given channel.
     */
    protected HostThread(String threadName, ConnectionHost host, ChannelFactory eventMetrics) {
        super(threadName, host.threadGroup, host.primaryChannel.getChannel(),
                host.secondaryChannel != null ? host.secondaryChannel.getChannel() : host.channelFactory,
                eventMetrics, host.pool);
        this.host = host;
    }

    public ConnectionHost getHost() {
        return host;
    }

    /** Called on this thread before it runs a task of its host. */
    protected void taskStarting(TimedTask task) {
    }

    /** Called on this thread after it ran a task of its host. */
    protected void taskFinished(TimedTask task, boolean failed) {
    }
}
