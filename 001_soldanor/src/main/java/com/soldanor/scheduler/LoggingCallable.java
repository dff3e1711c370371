/*
 * Catches any RuntimeException or Error from the base call, logs it, and returns null instead of
 * propagating it.
 */
package com.soldanor.scheduler;

public abstract class LoggingCallable<V> extends FutureTaskBase<V>
{
  public LoggingCallable(boolean compensate)
  {
    super(compensate);
  }

  @Override
  public final V call()
  {
    try
    {
      return super.call();
    }
    catch (RuntimeException | Error exception)
    {
      Loggers.logger.error(logTag,  exception);
      return null;
    }
  }

  private static final String logTag = "";
}
