package com.soldanor.async;

/**
 * The error state of an execution and whether it is ready (completing).
 */
abstract class AsyncChain
{
  private volatile Throwable error;
  private volatile boolean ready;

  static Throwable getError(AsyncChain chain)
  {
    return chain.error;
  }

  static void setError(AsyncChain chain, Throwable error)
  {
    chain.error = error;
  }

  static boolean isReady(AsyncChain chain)
  {
    return chain.ready;
  }

  static void setReady(AsyncChain chain)
  {
    chain.ready = true;
  }
}
