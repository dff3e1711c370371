/*
 * Runnable carrying an error code and a reason, which passes both to the worker found for its
 * owner's dispatcher.
 */
package com.soldanor.encoding;

import com.soldanor.subscriptions.ErrorCodes;

 class ForwardRequestTask implements Runnable
{
  final ErrorCodes request;
  final String reason;
  final DispatchWorker owner;

  ForwardRequestTask(DispatchWorker owner, ErrorCodes request, String reason)
  {
    this.owner = owner;
    this.request = request;
    this.reason = reason;

  }

  @Override
  public void run()
  {
    // The worker is looked up at run time, not when the task is built.
    TaskBatch.getWorker(this.owner.dispatcher).onMessage(this.request, this.reason);
  }
}
