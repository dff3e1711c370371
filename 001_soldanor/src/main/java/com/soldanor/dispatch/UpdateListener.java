package com.soldanor.dispatch;

/**
 * Receives what a sender delivers: the kind of event, and for a plain update the number of updates it stands for
 * (thinned away) and of those skipped; the update itself is written to the listener's channel.
 */
public abstract class UpdateListener {
    public final UpdateChannel channel;

    protected UpdateListener(UpdateChannel channel) {
        this.channel = channel;
    }

    public abstract void onEvent(UpdateKind kind);

    public abstract void setRepresented(int count);

    public abstract void setSkipped(int count);
}
