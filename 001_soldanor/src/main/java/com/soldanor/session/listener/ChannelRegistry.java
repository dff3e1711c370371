package com.soldanor.session.listener;

public interface ChannelRegistry
{
  public ChannelListener find(int prefix);

  public boolean isEmpty();

  public void clear();
}
