/*
 * Runs the timed task and logs any RuntimeException or Error rather than letting it reach the
 * executing thread.
 */
package com.soldanor.scheduler;

public abstract class LoggingTask extends TimedTask
{
  public LoggingTask(boolean compensable)
  {
    super(compensable);
  }

  @Override
  public void run()
  {
    try
    {
      super.run();
    }
    catch (RuntimeException | Error exception)
    {
      Loggers.logger.error(logTag, exception);
    }
  }

  private static final String logTag = "";
}
