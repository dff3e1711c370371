/*
 * Wraps a LoggingTask so that running it hands the task to the owner's dispatcher. The hand-off is
 * skipped when that dispatcher is closed. Any RuntimeException or Error thrown by the dispatch is
 * logged under the owner's name plus a fixed prefix instead of escaping to the calling thread.
 */
package com.soldanor.concurrent;

import com.soldanor.scheduler.LoggingTask;
import com.soldanor.init.Logger2;

class GuardedTask implements Runnable {
	final LoggingTask task;
	final PoolOwner owner;
	private static final String logPrefix;

	static {
		// the prefix is stored XOR-masked and unmasked here
		char[] chars = "".toCharArray();
		int index = 0;
		if (chars.length > 0)
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 27;
				break;
			case 1:
				mask = 86;
				break;
			case 2:
				mask = 14;
				break;
			case 3:
				mask = 25;
				break;
			case 4:
				mask = 41;
				break;
			case 5:
				mask = 63;
				break;
			default:
				mask = 46;
				break;
			}
			chars[index] = (char) (chars[index] ^ (26 ^ mask));
			index++;
		} while (index < chars.length);
		logPrefix = new String(chars).intern();
	}

	GuardedTask(PoolOwner owner, LoggingTask task) {
		this.owner = owner;
		this.task = task;
	}

	@Override
	public void run() {
		try {
			// When the dispatcher is closed, the task is dropped without any log entry.
			if (!owner.dispatcher.isClosed()) {
				owner.dispatcher.dispatch(task);
			}
		} catch (RuntimeException | Error e) {
			Logger2 logger = ManagedThreadPool.getLogger();
			logger.error(owner.name + logPrefix, e);
		}
	}
}
