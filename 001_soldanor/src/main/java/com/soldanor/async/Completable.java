package com.soldanor.async;

/**
 * Interface implemented by the objects that can be completed.
 * 
 */
interface Completable
{
  /**
   * Completes this object.
   */
  void complete();
}
