/*
 * Sends both typed failure kinds, E1 and E2, through the single inherited onError path.
 */
package com.soldanor.async;

public abstract class AbstractErrorHandler<E1 extends Exception, E2 extends Exception> extends Operation {
  
  protected void reportError(E1 e1) {
    onError(e1);
  }
  
  protected void reportFailure(E2 e2) {
    onError(e2);
  }

}
