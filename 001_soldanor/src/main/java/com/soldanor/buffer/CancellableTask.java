/*
 * Base for tasks that report readiness through isReady and carry a cancelled flag that, once set
 * by markCancelled, is never cleared.
 */
package com.soldanor.buffer;

public abstract class CancellableTask extends Base
{
    private boolean cancelled = false;
    
    public abstract boolean isReady();
    
    public void markCancelled()
    {
        this.cancelled = true;
    }
    
    public boolean isCancelled()
    {
        return this.cancelled;
    }
}
