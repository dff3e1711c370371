/*
 * A thread that, when run, passes its registry and task array to TaskRunner.runTasks and does
 * nothing else.
 */
package com.soldanor.scheduler;

final class WorkerThread extends Thread {
   final TaskRegistry owner;

   final KeyedTask[] tasks;

   WorkerThread(TaskRegistry registry, KeyedTask[] tasks) {
      this.owner = registry;
      this.tasks = tasks;
   }

   @Override
   public void run() {
      TaskRunner.runTasks(owner, tasks);
   }
}
