/*
 * Captures one intercepted call so it can be evaluated later through the interceptor's
 * invokeDirect.
 */
package com.soldanor.async;

/**
 * Step that runs an interceptor on a target method.
 */
class InterceptedStep
  implements Step
{
  final Dispatcher context;
  final Receiver target;
  final AbstractInterceptor interceptor;
  final Callee before;
  final Callee after;
  final Object[] args;

  InterceptedStep(Dispatcher parent,
                  AbstractInterceptor interceptor, Receiver target,
                  Callee before, Callee after, Object[] args)
  {
    this.context = parent;
    this.interceptor = interceptor;
    this.target = target;
    this.before = before;
    this.after = after;
    this.args = args;
  }

  @Override
public Outcome
    evaluate()
  {
    assert !Dispatcher.isDone(context);
    // The stored dispatcher is cast to Executor, so a context of any other Dispatcher type throws
    // ClassCastException here.
    return interceptor.invokeDirect(target, before, after, args, (Executor) context);
  }
}
