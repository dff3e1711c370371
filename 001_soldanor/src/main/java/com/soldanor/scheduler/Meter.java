package com.soldanor.scheduler;

/**
 * Records timing samples (milliseconds) into the {@link ChannelFactory} channel it was made by;
 * the listeners of the channel get each sample. A closed meter records nothing more.
 */
public class Meter {
    private final ChannelFactory channel;
    private volatile boolean closed;

    Meter(ChannelFactory channel) {
        this.channel = channel;
    }

    /**
     * Records a sample.
     *
     * @param value the measured time
     * @param now the time of the measure
     * @param source who measured it
     */
    public void record(long value, long now, Object source) {
        if (!closed) {
            ChannelFactory.deliver(channel, value);
        }
    }

    /** Records the time elapsed between two selections of a selector loop. */
    public void onSelect(long elapsed, long now, Object source) {
        record(elapsed, now, source);
    }

    /** Ends the use of the meter by one of its users; a shared meter stays open. */
    public void done() {
        if (ChannelFactory.getMeter(channel) != this) {
            closed = true;
        }
    }

    /** Closes the meter. */
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
