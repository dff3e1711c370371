/*
 * LoggingTask base whose constructor always passes false to LoggingTask.
 */
package com.soldanor.scheduler;

public abstract class BaseTask extends LoggingTask
{
  public BaseTask()
  {
    super(false);
  }
}
