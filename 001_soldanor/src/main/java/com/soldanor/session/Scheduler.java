package com.soldanor.session;

import com.soldanor.scheduler.TimeListener;

import java.util.Date;
import java.util.TimerTask;

/** The timer of the sessions: runs a listener at a given time, once or every period. */
public class Scheduler {

    private static Scheduler instance;

    private final com.soldanor.kernel.scheduler.Scheduler timer =
            new com.soldanor.kernel.scheduler.Scheduler(Scheduler.class.getName());

    public static synchronized Scheduler getInstance() {
        if (instance == null) {
            instance = new Scheduler();
        }
        return instance;
    }

    /** Ticks the listener at the time (ms since the epoch), then every period if repeated. */
    public void schedule(final TimeListener listener, long period, long time, boolean repeated) {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                listener.onTick(System.currentTimeMillis());
            }
        };
        if (repeated && period > 0) {
            timer.scheduleAtFixedRate(task, new Date(time), period);
        } else {
            timer.schedule(task, new Date(time));
        }
    }
}
