package com.soldanor.scheduler;

import java.util.concurrent.atomic.AtomicReference;

abstract class KeyedTask extends LoggingTask
{
  private final Object key;
  private final AtomicReference<KeyedTask> owner;
  final TaskRegistry registry;

  public KeyedTask(TaskRegistry registry, Object key, boolean compensate)
  {
    super(compensate);
    this.registry = registry;
    this.key = key;
    this.owner = new AtomicReference<KeyedTask>();
  }

  @Override
  public abstract void execute();

  protected abstract void runTask();

  public void register()
  {
    boolean locallyRegistered = false;
    int[] localFrame = ScopeNode.getSentinelTable();
    do
    {
      KeyedTask previousTask = TaskRegistry.getPending(registry).putIfAbsent(key, this);
      if (previousTask == null)
      {
        // registered the first time, try to schedule
        if (TaskRegistry.isImmediate(registry))
        {
          TaskRegistry.getRunner(registry).dispatchNow(this);
          if (localFrame != null) return;
        }
        TaskRegistry.getRunner(registry).dispatchLater(this);
        if (localFrame != null) return;
      }

      // attempt to cancel the previous task
      if (previousTask.owner.compareAndSet(null, this))
      {
        TaskRegistry.getPending(registry).replace(key, previousTask, this);
        locallyRegistered = true;
      }
      // retry with a new previous task
      
    } while (!locallyRegistered);
  }

  /**
   * Claim this task for execution. If claimable at the point in which this method is called, a
   * `null` is returned and could be used to execute it. Otherwise the newer task already claimed is
   * returned.
   * 
   * @return the owner task or null whereas the task has been claimed
   */
  protected KeyedTask claim()
  {
    boolean claimed = owner.compareAndSet(null, this);
    if (claimed)
    {
      registry.getClass();
      TaskRegistry.getPending(registry).remove(key);
      return null;
    }
    else // get the owner task
    return owner.get();
  }

  /**
   * Claim the task; if a newer task already owns it, dispatch that task
   */
  protected void runClaimed()
  {
    int[] localFrame = ScopeNode.getSentinelTable();
    KeyedTask newerTask = claim();
    if (newerTask != null)
    {
      if (TaskRegistry.isImmediate(registry))
      {
        TaskRegistry.getRunner(registry).dispatchNow(newerTask);
        if (localFrame != null) return;
      }
      TaskRegistry.getRunner(registry).dispatchLater(newerTask);
    }
  }

}
