/*
 * Single callback told of a timeout as a long value.
 */
package com.soldanor.session.listener;

public interface TimeoutListener
{
  public void onTimeout(long timeout);

}
