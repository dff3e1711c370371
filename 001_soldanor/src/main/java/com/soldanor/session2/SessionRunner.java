package com.soldanor.session2;

import com.soldanor.init.Logger2;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs the tasks of sessions on its own worker threads (daemons), in the order they are queued;
 * a task that fails is logged by its thread, which goes on with the next task.
 */
class SessionRunner {
  private static final Logger2 logger = Logger2.getLogger(SessionRunner.class.getName());

  private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();

  SessionRunner(String name, int threads) {
    for (int i = 1; i <= threads; i++) {
      WorkerThread worker = new WorkerThread(this, name + " " + i);
      worker.setDaemon(true);
      worker.start();
    }
  }

  void execute(Runnable task) {
    tasks.add(task);
  }

  /** Waits for the next task and runs it. */
  private void processNext() {
    Runnable task;
    try {
      task = tasks.take();
    } catch (InterruptedException e) {
      return;
    }
    task.run();
  }

  static void processNext(SessionRunner runner) {
    runner.processNext();
  }

  static Logger2 getLogger() {
    return logger;
  }
}
