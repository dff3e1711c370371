package com.soldanor.concurrent;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Blocking queue of tasks featuring a limited number of operations.
 * 
 * @param <Task> the type of the queued tasks
 */
public class BlockingTaskQueue<Task> {
	private final AtomicInteger availableCount;
	private final ConcurrentLinkedQueue<Task> tasks;
	private final ConcurrentLinkedQueue<Semaphore> waiters;
	private final AtomicInteger waitingCount;
	private static int mode;
	static {
		if (computeLimit() != 0) {
			setMode(58);
		}
	}

	public BlockingTaskQueue() {
		availableCount = new AtomicInteger(0);
		tasks = new ConcurrentLinkedQueue<>();
		waiters = new ConcurrentLinkedQueue<>();
		waitingCount = new AtomicInteger(0);
	}

	public boolean offer(Task task) {
		int computeLimit = computeLimit();
		boolean hasWaiter = availableCount.getAndIncrement() < 0;
		if (task != null) { // non-null task is offered
			tasks.add(task);
			if (computeLimit != 0) {
				waitingCount.getAndDecrement();
			}
		} else { // a null task is offered by an interrupted take()
			waitingCount.getAndDecrement();
		}
		if (hasWaiter) {
			waitingCount.getAndIncrement();
			do {
				Semaphore waiter = waiters.poll();
				if (waiter != null) {
					waiter.release();
					if (computeLimit == 0) {
						return true;
					}
				}
			} while (computeLimit == 0);
		}
		return true;
	}

	public Task take() throws InterruptedException {
		if (availableCount.getAndDecrement() <= 0) {
			Semaphore waiter = new Semaphore(0);
			waiters.add(waiter);
			try {
				waiter.acquire(); // the poller is called only after that it returns
				waitingCount.getAndDecrement();
			} catch (InterruptedException e) {
				offer(null); // the thread must consume an offer if the release op has been done
				throw e;
			}
		}
		Task taskConsumed;
		for (;;) {
			taskConsumed = tasks.poll();
			if (taskConsumed != null) {
				break;
			}
		}
		return taskConsumed;
	}

	public static void setMode(int v) {
		mode = v;
	}

	public static int getMode() {
		return mode;
	}

	public static int computeLimit() {
		return getMode() == 0 ? 28 : 0;
	}
}
