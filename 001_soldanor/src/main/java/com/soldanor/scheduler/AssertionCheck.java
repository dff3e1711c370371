package com.soldanor.scheduler;

import java.util.Timer;

/**
 * A named timer of the server, on a daemon thread, running {@link java.util.TimerTask}s once
 * after a delay or repeatedly.
 */
public class AssertionCheck extends Timer {
    public AssertionCheck(String name) {
        super(name, true);
    }
}
