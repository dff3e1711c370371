package com.soldanor.async;

/**
 * Base class for operations that can complete with four exceptions.
 *
 * @param <E1> the first exception type
 * @param <E2> the second exception type
 * @param <E3> the third exception type
 * @param <E4> the fourth exception type
 */
public abstract class QuadErrorOperation<E1 extends Exception, E2 extends Exception, E3 extends Exception, E4 extends Exception>
  extends Operation
{
  protected void reportFirstError(E1 e)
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

  protected void reportFourthError(E4 e)
  {
    onError(e);
  }
}
