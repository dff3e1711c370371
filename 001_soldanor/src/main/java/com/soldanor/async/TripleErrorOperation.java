package com.soldanor.async;

/**
 * Base class for operations that can complete with three exceptions.
 * 
 * @param <E1>
 *          the first exception type
 * @param <E2>
 *          the second exception type
 * @param <E3>
 *          the third exception type
 */
public abstract class TripleErrorOperation<E1 extends Exception, E2 extends Exception, E3 extends Exception>
  extends Operation
{
  /**
   * Each report ends the operation, so only one of these methods may be called, and only once.
   */
  protected void
    reportFirstError(E1 e)
  {
    onError(e);
  }

  protected void reportSecondError(E2 e)
  {
    onError(e);
  }

  protected void reportThirdError(E3 e)
  {
    onError(e);
  }
}
