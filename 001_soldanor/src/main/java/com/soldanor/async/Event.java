package com.soldanor.async;

/**
 * An event of an execution, run when the execution completes, with the error it ended with (or
 * null). An event that throws makes the execution end with that failure.
 */
public interface Event
  extends CompletionStep
{
}
