package com.soldanor.async;

/**
 * Callback to be passed to Executor#execute(Callback).
 * 
 */
public interface Callback
{
  /**
   * Invoked to start the root asynchronous operation of the
   * callback.
   * 
   * @param e the executor
   * @return the resulting outcome
   */
  Outcome onExecute(Executor e);

  /**
   * Invoked to report an error.
   * 
   * @param error the thrown error
   */
  void onError(Throwable error);
}
