/*
 * Holds queue counters and totals. Each method updates them under the instance lock, but the
 * public fields can also be read and written without it.
 */
package com.soldanor.queue;

class QueueStats
{    
    public int count = 0;
    public long totalWeight = 0L;
    public int removals = 0;
    public int insertsResult = 0;
    public int failures = 0;
    public long cumulativeWeight = 0L;
    public boolean closed = false;
    public String name;

    QueueStats()
    {
    }
    
    public synchronized void recordRemoval(final int weight)
    {
        // Adds the count as it stands before this removal. Example: with count 3 and total weight
        // 10, removing weight 4 adds 3 to cumulativeWeight and leaves count 2 and total 6.
        cumulativeWeight += count;
        --count;
        totalWeight -= weight;
        ++removals;
    }
    
    public synchronized void markClosed()
    {
        this.closed = true;
    }
    
    public synchronized void recordInsertion(final int weight)
    {
        ++count;
        totalWeight += weight;
    }
    
    public synchronized void recordResult(final boolean success)
    {
        final String flag = Tracer.getFlag();
        if (success)
        {
            ++insertsResult;
            if (flag != null) return;
        }
        ++failures;
    }
    
    public synchronized void addWeight(final int weight)
    {
        totalWeight += weight;
    }
    
}
