package com.soldanor.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs {@link DelayedTask}s when they are due: a daemon timer thread waits for the earliest task
 * of the waiting queue and hands it to the dispatcher, which runs it; a task reschedules itself
 * into the waiting queue as long as it has a next run.
 */
public class TaskScheduler {
    private final WaitingQueue waitingQueue = new WaitingQueue();
    private final ExecutorService dispatcher;
    private final Thread timer;

    /**
     * @param name the name of the timer thread
     * @param dispatcher the executor that runs the due tasks
     */
    public TaskScheduler(String name, ExecutorService dispatcher) {
        this.dispatcher = dispatcher;
        this.timer = new Thread(this::waitAndDispatch, name);
        this.timer.setDaemon(true);
        this.timer.start();
    }

    /** A scheduler whose due tasks run on a daemon thread of its own. */
    public TaskScheduler(String name) {
        this(name, Executors.newSingleThreadExecutor(new DaemonThreadFactory()));
    }

    private void waitAndDispatch() {
        try {
            DelayedTask task;
            while ((task = waitingQueue.takeDue()) != null) {
                dispatcher.submit(task);
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }

    /** Runs the task once the delay (ms) is over. */
    public void schedule(DelayedTask task, long delay) {
        task.reschedule(System.currentTimeMillis() + delay);
    }

    /** The number of tasks waiting for their time. */
    public int getWaitingCount() {
        return waitingQueue.size();
    }

    /** Drops the waiting tasks and stops the timer thread and the dispatcher. */
    public void stop() {
        waitingQueue.stop();
        dispatcher.shutdown();
    }

    static WaitingQueue getWaitingQueue(TaskScheduler scheduler) {
        return scheduler.waitingQueue;
    }

    static ExecutorService getDispatcher(TaskScheduler scheduler) {
        return scheduler.dispatcher;
    }
}
