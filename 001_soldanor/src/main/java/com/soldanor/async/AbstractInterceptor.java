/*
 * Runs a target call through an interceptor. A subclass's invokeTarget may settle the call itself,
 * and a PASS result, which is null, falls through to the reflective calls of the after and before
 * callees on the receiver. invokeAndHandle wraps those calls between the dispatcher's begin and
 * its failure or error signals, and turns anything thrown into PASS, so runAndComplete then
 * completes the dispatcher.
 */
package com.soldanor.async;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;

/**
 * Abstract interceptor that invokes the target method.
 */
public abstract class AbstractInterceptor
{
  /**
   * Hook for subclasses; any result other than PASS ends the call before the callees run.
   */
  abstract protected Outcome
    invokeTarget(Receiver target, Callee before, Callee after,
                 Object[] args, Executor ex);

  Outcome
    invokeChain(Receiver target, Callee before, Callee after,
                Object[] args, Executor ex) throws Throwable
  {
    // An active executor takes the guarded path, where throwables are signalled to it; otherwise
    // throwables from invokeReflective leave invokeChain.
    if (ex.isActive()) {
      return invokeDirect(target, before, after, args, ex);
    }
    else {
      Outcome result = invokeTarget(target, before, after, args, ex);
      if (result != Outcome.PASS) {
        return result;
      }
      return invokeReflective(target, before, after, args, ex);
    }
  }
  
  Outcome invokeDirect(Receiver target, Callee before, Callee after,
                       Object[] args, Executor ex)
  {
    Outcome result = invokeTarget(target, before, after, args, ex);
    if (result != Outcome.PASS)
      {
        return result;
      }
    return invokeAndHandle(target, before, after, args, ex);
  }

  protected abstract boolean
    isAsync();

  private static Outcome invokeReflective(Receiver target, Callee before,
                                          Callee after, Object[] args,
                                          Dispatcher disp) throws Throwable
  {
    // The after callee runs first through the dispatcher, then the before callee is called
    // directly and its result is cast to Outcome.
    if (after != null)
      {
        disp.invokeCallee(target, after, args);
      }
    try
      {
        return (Outcome) before.invoke(target, args);
      }
    catch (InvocationTargetException ex)
      {
        assert false;
        throw ex.getTargetException();
      }
  }

  static Outcome invokeAndHandle(Receiver target, Callee before, Callee after,
                                 Object[] args, Dispatcher disp)
  {
    String[] table = Operation.getStringTable();
    // begin is called before the try, so it has already happened when a callee throws.
    disp.begin();
    try
      {
        Outcome result = invokeReflective(target, before, after, args, disp);
        if (result == Outcome.DONE)
          {
            return result;
          }
      }
    catch (Throwable ex)
      {
        // UndeclaredThrowableException is itself a RuntimeException, so it is unwrapped first and
        // its cause is classified by its own type.
        if (ex instanceof UndeclaredThrowableException)
          {
            ex = ((UndeclaredThrowableException) ex).getUndeclaredThrowable();
          }
        // without a string table an unchecked failure is also signalled as an error
        if (ex instanceof RuntimeException)
          {
            disp.signalFailure(ex);
            if (table != null)
              {
                return Outcome.PASS;
              }
          }
        if (ex instanceof Error)
          {
            disp.signalFailure(ex);
            if (table != null)
              {
                return Outcome.PASS;
              }
          }
        // Checked throwables get only this error signal.
        disp.signalError(ex);
      }
    return Outcome.PASS;
  }
  
  protected void
    finishWithError(Dispatcher dispatcher, Throwable error)
  {
    if (error != null)
      {
        dispatcher.signalError(error);
      }
    dispatcher.complete();
  }

  protected Outcome
    initialResult()
  {
    return Outcome.DONE;
  }

  protected void
   runAndComplete(Receiver target, Callee before, Callee after, Object[] args,
                  Dispatcher d)
  {
    Outcome result = invokeAndHandle(target, before, after, args, d);
    // DONE means the call finished on its own; PASS, including after a caught throwable, leaves
    // completion to this method.
    if (result != Outcome.DONE)
      {
        d.complete();
      }
  }
}
