package com.soldanor.jms_extender.session;

import com.soldanor.jms_extender.JmsExtenderException;

/**
 * Delivers to the clients the outcomes of the operations they asked for, and the errors.
 */
public interface OutcomeDispatcher {

  /**
   * An operation on the destination succeeded; {@code result} is e.g. the id of the message sent
   * or the name of the temporary destination created.
   */
  void dispatchOutcome(String destinationName, String result);

  void dispatchException(String destinationName, JmsExtenderException error);
}
