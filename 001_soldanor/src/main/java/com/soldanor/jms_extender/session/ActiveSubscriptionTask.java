package com.soldanor.jms_extender.session;

import com.soldanor.jms_extender.JmsExtenderException;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Delivers the messages of an active subscription: waits for the next message at most the
 * handler's timeout, dispatches it, and queues itself again behind the handler's other tasks,
 * as long as the subscription stays the current one.
 */
class ActiveSubscriptionTask implements Runnable {
  private final JmsSessionHandler handler;
  private final ActiveSubscription tasks;
  private final String subKey;

  ActiveSubscriptionTask(JmsSessionHandler handler, ActiveSubscription tasks, String subKey) {
    this.handler = handler;
    this.tasks = tasks;
    this.subKey = subKey;
  }

  @Override
  public void run() {
    Subscription subscr = tasks.subscription;
    if (subscr.closed || handler.subscriptions.get(subKey) != subscr || handler.subscriptionTasks.get(subscr) != tasks) {
      handler.subscriptionTasks.remove(subscr, tasks);
      return;
    }
    try {
      Message msg = subscr.consumer.receive(handler.timeoutMillis);
      if (msg != null) {
        handler.dispatch(msg, tasks, subscr);
        handler.recordSend(msg);
      }
    } catch (JMSException | JmsExtenderException e) {
      handler.subscriptionTasks.remove(subscr, tasks);
      if (!subscr.closed && handler.subscriptions.get(subKey) == subscr) {
        TaskErrors.report(handler, subscr.destinationName, e);
      }
      return;
    }
    handler.multiplexer.execute(handler, this);
  }
}
