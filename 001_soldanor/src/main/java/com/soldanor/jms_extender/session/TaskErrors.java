package com.soldanor.jms_extender.session;

import com.soldanor.jms_extender.JmsExtenderException;
import com.soldanor.jms_extender.JmsExtenderUtils;

import javax.jms.JMSException;

/**
 * Reports the failure of a task to the clients through the outcome dispatcher, as the
 * extender's own error.
 */
final class TaskErrors {

  private TaskErrors() {
  }

  static void report(JmsSessionHandler handler, String destName, Exception e) {
    JmsExtenderException error;
    if (e instanceof JmsExtenderException) {
      error = (JmsExtenderException) e;
    } else if (e instanceof JMSException) {
      error = JmsExtenderUtils.toExtenderException((JMSException) e, destName);
    } else {
      return;
    }
    handler.getConsumerLogger(destName).softError("Operation on " + destName + " failed", error);
    OutcomeDispatcher disp = handler.getOutcomeDispatcher();
    if (disp != null) {
      disp.dispatchException(destName, error);
    }
  }
}
