package com.soldanor.async;

/**
 * Base class for operations that can complete with a single exception.
 * 
 * @param <E1>
 *          the exception type
 */
public abstract class SingleErrorOperation<E1 extends Exception>
  extends Operation
{
  /**
   * This is a typed route to onError. E1 is a checked type, as onError's assertion requires.
   */
  protected void
    reportError(E1 e)
  {
    onError(e);
  }
}
