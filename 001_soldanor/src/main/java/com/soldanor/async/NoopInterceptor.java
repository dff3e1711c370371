/*
 * Interceptor whose hook always returns PASS, so every call falls through to the reflective callee
 * invocation.
 */
package com.soldanor.async;

/** Interceptor responsible for executing the target method. */
public class NoopInterceptor extends AbstractInterceptor
{
 @Override
protected Outcome invokeTarget(Receiver target,
				       Callee before,
				       Callee after,
				       Object[] args,
				       Executor ex)
  {
    return Outcome.PASS;
  }

  @Override
protected boolean
    isAsync()
  {
    return false;
  }
}
