package com.soldanor.scheduler;

/**
 * A channel of timing samples. Meters made by the channel record samples into it; the channel
 * hands each sample to its listeners ({@link TaskListener2}, attached through a {@link StateBase})
 * and to its parent channel, so that the root channel ({@link #getInstance()}) sees them all.
 */
public class ChannelFactory {
    private static final ChannelFactory instance = new RootStats(true, null);

    private final ChannelFactory parent;
    private final Meter sharedMeter;
    private volatile TaskListener2 sink;

    /**
     * @param shared whether the channel keeps one meter that all its users share
     * @param parent the channel that also gets the samples of this one, or null
     */
    protected ChannelFactory(boolean shared, ChannelFactory parent) {
        this.parent = parent;
        this.sharedMeter = shared ? new Meter(this) : null;
    }

    protected ChannelFactory(ChannelFactory parent) {
        this(true, parent);
    }

    /** The root channel of the process. */
    public static ChannelFactory getInstance() {
        return instance;
    }

    /** A new channel, child of the root one. */
    public static ChannelFactory newInstance() {
        return new ChannelFactory(instance);
    }

    /** A new channel for the times of pool threads. */
    public static ChannelFactory forThreads() {
        return new ChannelFactory(instance);
    }

    /** A new channel for the times of queued tasks. */
    public static ChannelFactory forQueue() {
        return new ChannelFactory(instance);
    }

    /** Opens the primary (waiting times) state of the monitored host. */
    public static StateBase openPrimary(PoolMonitor monitor) {
        StateBase state = new StateView(monitor, monitor);
        StateBase.bind(state, monitor.host.channelFactory);
        return state;
    }

    /** Opens the secondary (running times) state of the monitored host, on a channel of its own. */
    public static StateBase openSecondary(PoolMonitor monitor) {
        StateBase state = new DetachedStateView(monitor);
        StateBase.bind(state, newInstance());
        return state;
    }

    /** A new meter for a single user. */
    public Meter newMeter() {
        return new Meter(this);
    }

    /** A new meter for a single user. */
    public Meter createMeter() {
        return new Meter(this);
    }

    /** The meter shared by all users of the channel (a new one if the channel keeps none). */
    public Meter getMeter() {
        return sharedMeter != null ? sharedMeter : new Meter(this);
    }

    /** Adds a listener of the samples. */
    public synchronized void addListener(TaskListener2 listener) {
        TaskListener2 current = sink;
        sink = current == null ? listener : new TeeSink(this, current, listener);
    }

    /** Removes all the listeners. */
    public synchronized void clearListeners() {
        sink = null;
    }

    static void deliver(ChannelFactory channel, long value) {
        for (ChannelFactory c = channel; c != null; c = c.parent) {
            c.lastValue = value;
            TaskListener2 listener = c.sink;
            if (listener != null) {
                listener.onTick(value);
            }
        }
    }

    private volatile long lastValue;

    /** The last sample recorded into the channel (jmx.Load reads it as a delay). */
    public long getLastValue() {
        return lastValue;
    }

    /** Whether the channel's samples are the oversleep of timed sleeps (jmx.Load); a plain channel's are not. */
    public boolean isSleepBased() {
        return false;
    }

    /** Whether the channel's samples are the overwait of timed waits (jmx.Load); a plain channel's are not. */
    public boolean isWaitBased() {
        return false;
    }

    /** Makes the given listener the only one of the samples. */
    public synchronized void setListener(TaskListener2 listener) {
        sink = listener;
    }

    static Meter getMeter(ChannelFactory channel) {
        return channel.sharedMeter;
    }
}
