package com.soldanor.concurrent;

import java.util.PriorityQueue;

/**
 * The tasks of a {@link TaskScheduler} waiting for their time, the earliest first.
 */
final class WaitingQueue {
    private final PriorityQueue<DelayedTask> tasks = new PriorityQueue<>();
    private boolean stopped;

    /** Adds a task, due at its next run time. */
    synchronized void insert(DelayedTask task) {
        tasks.add(task);
        if (tasks.peek() == task) {
            notifyAll();
        }
    }

    /**
     * Waits for the earliest task to be due and removes it.
     *
     * @return the due task, or null once stopped
     */
    synchronized DelayedTask takeDue() throws InterruptedException {
        while (!stopped) {
            DelayedTask head = tasks.peek();
            if (head == null) {
                wait();
                continue;
            }
            long delay = head.getNextRun() - System.currentTimeMillis();
            if (delay <= 0L) {
                return tasks.poll();
            }
            wait(delay);
        }
        return null;
    }

    synchronized int size() {
        return tasks.size();
    }

    synchronized void stop() {
        stopped = true;
        tasks.clear();
        notifyAll();
    }
}
