package com.soldanor.async;

/**
 * A step run when an execution completes.
 */
public interface CompletionStep
{
  /**
   * @param error the error the execution ended with, or null
   */
  void run(Throwable error);
}
