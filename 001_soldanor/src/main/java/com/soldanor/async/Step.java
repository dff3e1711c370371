package com.soldanor.async;

/**
 * Represents a step that can be evaluated.
 */
interface Step
{
  /**
   * Executes the step's call.
   * 
   * @return the outcome of the step
   */
  Outcome evaluate();
}
