package com.soldanor.async;

/**
 * Receives the error an asynchronous execution ended with.
 */
public interface ErrorCallback
{
  void onError(Throwable error);
}
