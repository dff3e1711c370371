package com.soldanor.async;

/** Outcome of the execution of an interceptor or of an task. */
public class Outcome
{
      /**
       * Represents the "done" outcome, meaning that the operation is
       * completed.
       */
  static final Outcome DONE = new Outcome();

      /**
       * Represents the "pass" outcome, meaning that the execution is
       * passed through to the next step.
       */
  static final Outcome PASS = null;

  /**
   * Private, so DONE is the only instance. PASS is null, so compare outcomes by reference.
   */
  private Outcome()
  {
  }
}
