package com.soldanor.async;

/**
 * Support class for the invoker implementation, responsible for keeping
 * the reference to the interceptors chain to be executed when invoking
 * a target method.
 */
public class InvokerHolder
  
{
  /**
   * This is the head of the chain. Only this interceptor is called directly, through
   * invokeDirect.
   */
  private AbstractInterceptor chain;

  /**
   * Constructor, initializes the first interceptor in the processing
   * chain.
   * 
   * @param c the first interceptor
   */
  public InvokerHolder(AbstractInterceptor c)
  {
    this.chain = c;
  }

  /**
   * Executes the interceptors chain by invoking the specified target
   * object's method.
   * 
   * @param target the target object
   * @param before callee for the target method
   * @param after callee invoked before the target method
   * @param args the method arguments
   * @param ex the executor in charge of the operation
   */
  public void invoke(Receiver target, Callee before, Callee after,
                     Object[] args, Executor ex)
  {
    // Throwables from the target are reported to the executor, not thrown here. The executor is
    // completed unless the target returned DONE.
    if (chain.invokeDirect(target, before, after, args, ex) != Outcome.DONE) ex.complete();
  }
}
