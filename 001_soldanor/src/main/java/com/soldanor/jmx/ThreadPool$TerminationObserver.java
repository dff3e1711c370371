package com.soldanor.jmx;

/** Told when a terminating pool has emptied its queue. */
public interface ThreadPool$TerminationObserver {
    void onTermination();
}
