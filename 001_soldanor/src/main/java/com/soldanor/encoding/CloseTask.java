/*
 * Runnable that, when run, closes the worker looked up for its owner's dispatcher.
 */
package com.soldanor.encoding;

 class CloseTask implements Runnable
{
  final DispatchWorker owner;

  CloseTask(DispatchWorker owner)
  {
    this.owner = owner;
  }

  @Override
  public void run()
  {
    TaskBatch.getWorker(this.owner.dispatcher).onClose();
  }
}
