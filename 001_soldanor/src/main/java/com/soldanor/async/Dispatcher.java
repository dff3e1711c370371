package com.soldanor.async;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;

/**
 * One asynchronous execution: started once, completed once. An operation started in it, or a
 * call that returned {@link Outcome#DONE}, takes over its completion; at completion the events of
 * the execution run, then the callback gets the error the execution ended with, if any.
 */
public abstract class Dispatcher
  extends AsyncChain
{
  private final List<Completable> completions = new ArrayList<Completable>();
  private final List<Event> events = new ArrayList<Event>();
  private AbstractInterceptor interceptor;
  private boolean begun;
  private boolean done;

  Dispatcher()
  {
  }

  /**
   * Sets the interceptor through which the next call made through this execution
   * ({@link #invokeCallee}) goes.
   */
  protected void setInterceptor(AbstractInterceptor target)
  {
    synchronized (this)
      {
        interceptor = target;
      }
  }

  /**
   * Starts the operation in this execution; the operation completes it.
   */
  Outcome runOperation(Operation operation)
  {
    return new ReturnStep(this, operation).evaluate();
  }

  protected void addEvent(Event e)
  {
    synchronized (this)
      {
        assert !done;
        events.add(e);
      }
  }

  /**
   * Runs the callback's start; the execution completes at once unless the start returned
   * {@link Outcome#DONE}.
   */
  void start(Callback callback)
  {
    synchronized (this)
      {
        completions.add(new ErrorNotifier(this, callback));
      }
    begin();
    Outcome result;
    try
      {
        result = callback.onExecute((Executor) this);
      }
    catch (UndeclaredThrowableException e)
      {
        signalError(e.getUndeclaredThrowable());
        result = Outcome.PASS;
      }
    catch (RuntimeException | Error e)
      {
        signalFailure(e);
        result = Outcome.PASS;
      }
    if (result != Outcome.DONE)
      {
        complete();
      }
  }

  /** Whether the execution has begun and has not completed. */
  public boolean isActive()
  {
    synchronized (this)
      {
        return begun && !done;
      }
  }

  /** Marks the execution as begun. */
  void begin()
  {
    synchronized (this)
      {
        begun = true;
      }
  }

  /**
   * Completes the execution: its events run with the error it ended with, then the callback gets
   * that error. Later completions do nothing.
   */
  public void complete()
  {
    List<Completable> steps = new ArrayList<Completable>();
    synchronized (this)
      {
        if (done)
          {
            return;
          }
        done = true;
        AsyncChain.setReady(this);
        for (Event e : events)
          {
            steps.add(new TaskRunner(this, e));
          }
        steps.addAll(completions);
      }
    for (Completable c : steps)
      {
        c.complete();
      }
  }

  /** Records a (checked) error; the first error or failure is the one reported. */
  public void signalError(Throwable error)
  {
    synchronized (this)
      {
        if (AsyncChain.getError(this) == null)
          {
            AsyncChain.setError(this, error);
          }
      }
  }

  /** Records an unchecked failure; the first error or failure is the one reported. */
  public void signalFailure(Throwable failure)
  {
    signalError(failure);
  }

  /**
   * Calls the callee on the target, through the interceptor set for it if any.
   */
  void invokeCallee(Receiver target, Callee callee, Object[] args)
    throws Throwable
  {
    AbstractInterceptor current;
    synchronized (this)
      {
        current = interceptor;
        interceptor = null;
      }
    if (current != null)
      {
        new InterceptedStep(this, current, target, callee, null, args).evaluate();
        return;
      }
    try
      {
        callee.invoke(target, args);
      }
    catch (InvocationTargetException e)
      {
        throw e.getTargetException();
      }
  }

  static boolean isDone(Dispatcher dispatcher)
  {
    synchronized (dispatcher)
      {
        return dispatcher.done;
      }
  }
}
