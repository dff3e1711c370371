/*
 * A StateBase tied to one monitor whose open state follows the running state of another given
 * monitor.
 */
package com.soldanor.scheduler;

final class StateView
  extends StateBase
{
  final PoolMonitor source;
  
  StateView(PoolMonitor thisMonitor, PoolMonitor monitor)
  {
    super(thisMonitor, null);
    source = monitor;
  }
  
  @Override
  public boolean isOpen()
  {
    return source.isRunning();
  }
}
