/*
 * Task that writes a debug line tagged with the owner's name, only while debug logging is enabled
 * on the pool logger.
 */
package com.soldanor.concurrent;

import com.soldanor.scheduler.BaseTask;

class StatsReportTask extends BaseTask
{

  final PoolOwner owner;

  StatsReportTask(PoolOwner owner)
  {
    this.owner = owner;
  }

  @Override
  public void execute()
  {
    if (ManagedThreadPool.getLogger().isDebugEnabled())
    {
      ManagedThreadPool.getLogger().debug(owner.name + logTag);
    }
  }


  private static final String logTag = "";
}
