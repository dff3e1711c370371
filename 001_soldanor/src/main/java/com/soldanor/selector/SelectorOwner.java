package com.soldanor.selector;

/** The owner of a selector loop: the loop notes there its empty wake-ups. */
public class SelectorOwner {
    /** Set when the selector returned without ready keys after a change of its keys. */
    public volatile boolean wakeupChanged;
    /** Wake-ups that were due to closed or invalid sessions rather than to events. */
    public volatile long fakeWakeups;
}
