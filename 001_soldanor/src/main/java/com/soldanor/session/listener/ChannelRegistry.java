/*
 * Finds a channel listener by int prefix, reports completion and can be cleared.
 */
package com.soldanor.session.listener;

public interface ChannelRegistry
{
  public ChannelListener find(int prefix);

  public boolean isComplete();

  public void clear();
}
