package com.soldanor.scheduler;

/**
 * A state of a monitored host through which listeners get the timing samples of one of the
 * host's channels.
 */
public abstract class StateBase {
    protected final PoolMonitor owner;
    private volatile ChannelFactory channel;

    protected StateBase(PoolMonitor owner, ChannelFactory channel) {
        this.owner = owner;
        this.channel = channel;
    }

    protected StateBase(ChannelFactory channel) {
        this(null, channel);
    }

    public abstract boolean isOpen();

    /** Adds a listener of the samples of the channel. */
    public void addListener(TaskListener2 listener) {
        ChannelFactory c = channel;
        if (c != null) {
            c.addListener(listener);
        }
    }

    /** The channel whose samples this state gives. */
    public ChannelFactory getChannel() {
        return channel;
    }

    /** Closes the state of the named host: its listeners get nothing more. */
    public void close(String name) {
        ChannelFactory c = channel;
        if (c != null) {
            c.clearListeners();
        }
    }

    static void bind(StateBase state, ChannelFactory channel) {
        state.channel = channel;
    }
}
