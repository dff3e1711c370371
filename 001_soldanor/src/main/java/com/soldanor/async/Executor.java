package com.soldanor.async;

/**
 * Executor of the asynchronous operations.
 * 
 */
public class Executor
  extends Dispatcher
{
      /**
       * Hidden so that client code goes through
       * {@link #execute(Callback)}.
       */
  private Executor()
  {
  }

  /**
   * Sets the interceptor to be used.
   * 
   * @param target the interceptor
   */
  @Override
public void
    setInterceptor(AbstractInterceptor target)
  {
    // Overridden only to make the inherited setter public. This compiles only because the
    // superclass method declares no checked exceptions.
    super.setInterceptor(target);
  }

  /**
   * Sets up the handle of the specified operation as the interceptor.
   * 
   * @param task the operation to be set up
   */
  public void
    attach(Operation task)
  {
    // createHandle asserts the operation has not been started and then marks it started. An
    // operation can therefore be attached once only, and never after it has been run.
    super.setInterceptor(task.createHandle());
  }

  /**
   * Sets up the handle of the specified operation as the interceptor.
   * 
   * @param task the operation to be set up
   * @param <E1> the error declared by the operation
   * @throws E1 if the operation reports an error
   */
  public <E1 extends Exception>
  void
    attachSingle(SingleErrorOperation<E1> task)
    throws E1
  {
    // The throws clause only exposes the operation's error type to the caller's compiler. Nothing
    // in this body throws a checked exception.
    super.setInterceptor(task.createHandle());
  }

  /**
   * Sets up the handle of the specified operation as the interceptor.
   * 
   * @param task the operation to be set up
   * @param <E1> the first error declared by the operation
   * @param <E2> the second error declared by the operation
   * @throws E1 if the operation reports a first error
   * @throws E2 if the operation reports a second error
   */
  public <E1 extends Exception, E2 extends Exception>
  void
    attachPair(AbstractErrorHandler<E1, E2> task)
    throws E1, E2
  {
    super.setInterceptor(task.createHandle());
  }

  /**
   * Sets up the handle of the specified operation as the interceptor.
   * 
   * @param task the operation to be set up
   * @param <E1> the first error declared by the operation
   * @param <E2> the second error declared by the operation
   * @param <E3> the third error declared by the operation
   * @throws E1 if the operation reports a first error
   * @throws E2 if the operation reports a second error
   * @throws E3 if the operation reports a third error
   */
  public <E1 extends Exception, E2 extends Exception, E3 extends Exception>
  void
    attachTriple(TripleErrorOperation<E1, E2, E3> task)
    throws E1, E2, E3
  {
    super.setInterceptor(task.createHandle());
  }

  /**
   * Sets up the handle of the specified operation as the interceptor.
   * 
   * @param task the operation to be set up
   * @param <E1> the first error declared by the operation
   * @param <E2> the second error declared by the operation
   * @param <E3> the third error declared by the operation
   * @param <E4> the fourth error declared by the operation
   * @throws E1 if the operation reports a first error
   * @throws E2 if the operation reports a second error
   * @throws E3 if the operation reports a third error
   * @throws E4 if the operation reports a fourth error
   */
  public <E1 extends Exception, E2 extends Exception,
          E3 extends Exception, E4 extends Exception>
  void
    attachQuad(QuadErrorOperation<E1, E2, E3, E4> task)
                                                      throws E1, E2, E3, E4
  {
    super.setInterceptor(task.createHandle());
  }

  /**
   * Runs the specified operation.
   * 
   * @param task the operation to execute
   * @return the outcome of the execution
   */
  public Outcome
    runTask(Operation task)
  {
    // runOperation declares no checked exceptions, since this method calls it without a throws
    // clause.
    return super.runOperation(task);
  }

  /**
   * Runs the specified operation.
   * 
   * @param task the operation to be executed
   * @param <E1> the first error declared by the operation
   * @return the outcome of the execution
   * @throws E1 if the operation reports an error
   */
  public <E1 extends Exception>
  Outcome
    runSingle(SingleErrorOperation<E1> task)
    throws E1
  {
    // E1 is declared for the caller's benefit only. This body throws no checked exception itself.
    return super.runOperation(task);
  }

  /**
   * Runs the specified operation.
   * 
   * @param task the operation to be executed
   * @param <E1> the first error declared by the operation
   * @param <E2> the second error declared by the operation
   * @return the outcome
   * @throws E1 if the operation reports a first error
   * @throws E2 if the operation reports a second error
   */
  public <E1 extends Exception, E2 extends Exception>
  Outcome
    runPair(AbstractErrorHandler<E1, E2> task)
    throws E1, E2
  {
    // The declared errors only widen what callers must handle. The call below is the same as in
    // runTask.
    return super.runOperation(task);
  }

  /**
   * Runs the specified operation.
   * 
   * @param task the task to execute
   * @param <E1> the first error declared by the operation
   * @param <E2> the second error declared by the operation
   * @param <E3> the third error declared by the operation
   * @return the outcome
   * @throws E1 if the operation reports a first error
   * @throws E2 if the operation reports a second error
   * @throws E3 if the operation reports a third error
   */
  public <E1 extends Exception, E2 extends Exception, E3 extends Exception>
  Outcome
    runTriple(TripleErrorOperation<E1, E2, E3> task)
    throws E1, E2, E3
  {
    return super.runOperation(task);
  }

  /**
   * Runs the specified operation.
   * 
   * @param task the task to execute
   * @param <E1> the first error declared by the operation
   * @param <E2> the second error declared by the operation
   * @param <E3> the third error declared by the operation
   * @param <E4> the fourth error declared by the operation
   * @return the outcome
   * @throws E1 if the operation reports a first error
   * @throws E2 if the operation reports a second error
   * @throws E3 if the operation reports a third error
   * @throws E4 if the operation reports a fourth error
   */
  public <E1 extends Exception, E2 extends Exception,
	          E3 extends Exception, E4 extends Exception>
  Outcome
    runQuad(QuadErrorOperation<E1, E2, E3, E4> task)
                                                    throws E1, E2, E3, E4
  {
    return super.runOperation(task);
  }

  /**
   * Adds an event.
   * 
   * @param e the event to add
   */
  @Override
  public void
    addEvent(Event e)
  {
    super.addEvent(e);
  }

  /**
   * Executes the operation specified by the callback.
   * 
   * @param callback the callback that will start the operation
   * @see Callback
   */
  public static void
    execute(Callback callback)
  {
	 // Every call makes a new executor, so executions share no executor state. The constructor is
	 // private, so this is the only way to obtain one.
	 Executor exec = new Executor();
	 exec.start(callback); 
  }
}
