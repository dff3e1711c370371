package com.soldanor.scheduler;

final class WorkerThread extends Thread {
   final TaskRegistry owner;

   final ScheduledTask[] tasks;

   WorkerThread(TaskRegistry registry, ScheduledTask[] tasks) {
      this.owner = registry;
      this.tasks = tasks;
   }

   @Override
   public void run() {
      TaskRunner.runTasks(owner, tasks);
   }
}
