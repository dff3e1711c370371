/*
 * A StateBase with no owner whose open state follows the running state of the given monitor.
 */
package com.soldanor.scheduler;

final class DetachedStateView
  extends StateBase
{
  final PoolMonitor source;
  
  DetachedStateView(PoolMonitor monitor)
  {
    super(null);
    source = monitor;
  }
  
  @Override
  public boolean isOpen()
  {
    return source.isRunning();
  }
}
