package com.soldanor.async;

/**
 * Interceptor that runs an attached operation first: the call goes on, and completes the
 * execution, once the operation completes; an error of the operation ends the execution instead.
 */
class Handle
  extends AbstractInterceptor
{
  final Operation operation;
  private Receiver target;
  private Callee before;
  private Callee after;
  private Object[] args;
  private Executor executor;

  Handle(Operation operation, Placeholder unused)
  {
    this.operation = operation;
  }

  @Override
  protected Outcome invokeTarget(Receiver target, Callee before, Callee after,
                                 Object[] args, Executor ex)
  {
    synchronized (this)
      {
        this.target = target;
        this.before = before;
        this.after = after;
        this.args = args;
        this.executor = ex;
      }
    Operation.setContext(operation, ex);
    operation.onStart();
    return Outcome.DONE;
  }

  @Override
  protected boolean isAsync()
  {
    return true;
  }

  /** The attached operation completed: the call goes on. */
  static void finish(Handle handle)
  {
    Executor ex;
    synchronized (handle)
      {
        ex = handle.executor;
      }
    if (ex == null)
      {
        return;
      }
    handle.runAndComplete(handle.target, handle.before, handle.after, handle.args, ex);
  }
}
