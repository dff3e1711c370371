/*
 * Wraps another Logger2 and lets a subclass decide, per call, whether output goes through. Each
 * message method and each level check first calls isSuppressed(); only when that returns false is
 * the call forwarded unchanged to the wrapped logger, otherwise it is dropped or reported as
 * disabled. Counter and logger lookups do not reach the delegate and resolve to this wrapper
 * itself.
 */
package com.soldanor.core.logging;

/**
 * Logger that forwards to a delegate unless {@link #isSuppressed()} reports that output is currently suppressed.
 */
public abstract class SuppressibleLogger extends Logger2
{
  /**
   * Receives every call that passes the suppression check; it is set once in the constructor and
   * never replaced.
   */
  private final Logger2 delegate;

  public SuppressibleLogger(Logger2 delegate)
  {
     this.delegate = delegate;
  }

  @Override
  public abstract boolean isSuppressed();

  @Override
  public void trace(String msg)
  {
    if (!isSuppressed())
      this.delegate.trace(msg);
  }

  @Override
  public void trace(String msg, Object... parms)
  {
    if (!isSuppressed())
      this.delegate.trace(msg, parms);
  }

  @Override
  public void trace(String msg, Throwable th)
  {
    if (!isSuppressed())
      this.delegate.trace(msg, th);
  }

  @Override
  public boolean isTraceEnabled()
  {
    // While suppressed, this reports false even if the delegate's level would allow trace, so
    // callers that guard costly message building skip it. The other level checks below follow the
    // same pattern.
    if (!isSuppressed()) {
      return this.delegate.isTraceEnabled();
    }
    return false;
  }

  @Override
  public void debug(String msg)
  {
    if (!isSuppressed())
      this.delegate.debug(msg);
  }

  @Override
  public void debug(String msg, Object... parms)
  {
    if (!isSuppressed())
      this.delegate.debug(msg, parms);
  }

  @Override
  public void debug(String msg, Throwable th)
  {
    if (!isSuppressed())
      this.delegate.debug(msg, th);
  }

  @Override
  public boolean isDebugEnabled()
  {
    if (!isSuppressed()) {
      return this.delegate.isDebugEnabled();
    }
    return false;
  }

  @Override
  public void info(String msg)
  {
    if (!isSuppressed())
      this.delegate.info(msg);
  }

  @Override
  public void info(String msg, Object... parms)
  {
    if (!isSuppressed())
      this.delegate.info(msg, parms);
  }

  @Override
  public void info(String msg, Throwable th)
  {
    if (!isSuppressed())
      this.delegate.info(msg, th);
  }

  @Override
  public boolean isInfoEnabled()
  {
    if (!isSuppressed()) {
      return this.delegate.isInfoEnabled();
    }
    return false;
  }

  @Override
  public void warn(String msg)
  {
    if (!isSuppressed())
      this.delegate.warn(msg);
  }

  @Override
  public void warn(String msg, Object... parms)
  {
    if (!isSuppressed())
      this.delegate.warn(msg, parms);
  }

  @Override
  public void warn(String msg, Throwable th)
  {
    if (!isSuppressed())
      this.delegate.warn(msg, th);
  }

  @Override
  public boolean isWarnEnabled()
  {
    if (!isSuppressed()) {
      return this.delegate.isWarnEnabled();
    }
    return false;
  }

  @Override
  public void error(String msg)
  {
    if (!isSuppressed())
      this.delegate.error(msg);
  }

  @Override
  public void error(String msg, Object... parms)
  {
    if (!isSuppressed())
      this.delegate.error(msg, parms);
  }

  @Override
  public void error(String msg, Throwable th)
  {
    if (!isSuppressed())
      this.delegate.error(msg, th);
  }

  @Override
  public boolean isErrorEnabled()
  {
    if (!isSuppressed()) {
      return this.delegate.isErrorEnabled();
    }
    return false;
  }

  @Override
  public void fatal(String msg)
  {
    if (!isSuppressed())
      this.delegate.fatal(msg);
  }

  @Override
  public void fatal(String msg, Object... parms)
  {
    if (!isSuppressed())
      this.delegate.fatal(msg, parms);
  }

  @Override
  public void fatal(String msg, Throwable th)
  {
    if (!isSuppressed())
      this.delegate.fatal(msg, th);
  }

  @Override
  public boolean isFatalEnabled()
  {
    if (!isSuppressed()) {
      return this.delegate.isFatalEnabled();
    }
    return false;
  }

  @Override
  public Counter getCounter(String metric)
  {
    // Routed through getLogger, so the result is a Logger2 used as a Counter and follows the same
    // path.
    return getLogger(metric);
  }

  @Override
  public Logger2 getLogger(String metric)
  {
    // With assertions enabled this throws AssertionError. Otherwise the metric name is ignored and
    // every name yields this same wrapper.
    assert false;
    return this;
  }
}
