package com.soldanor.scheduling;

/** A subscription of a stream and the state it is in. */
public class StreamSubscription {

    public volatile StateFilter state;

    public StreamSubscription(StateFilter state) {
        this.state = state;
    }
}
