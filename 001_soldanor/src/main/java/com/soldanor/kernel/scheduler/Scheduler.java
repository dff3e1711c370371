package com.soldanor.kernel.scheduler;

import com.soldanor.scheduler.AssertionCheck;

/** A named timer of the kernel, on a daemon thread: {@code schedule(task, delay)} runs a task once after a delay. */
public class Scheduler extends AssertionCheck {

    public Scheduler(String name) {
        super(name);
    }
}
