package com.soldanor.encoding;

import com.soldanor.init.Counter;
import com.soldanor.message.Dealer;
import com.soldanor.session.listener.ChannelListener;
import com.soldanor.session.listener.ChannelRegistry;

/**
 * Holds a batch of tasks together with a single worker.
 */
public class TaskBatch implements ChannelRegistry
{
    private final MessageSender worker;
    private Runnable[] tasks;
    private static Counter[] initFlags;
    static {
        if (getInitFlags() == null) {
            setInitFlags(new Counter[4]);
        }
    }
    
    /**
     * Constructor
     * 
     * @param dealer the dealer handed to the worker
     * @param ordered passed to the worker
     * @param dropUponError passed to the worker
     * @param maxConcurrency the number of task slots
     */
    public TaskBatch(Dealer dealer, boolean ordered, boolean dropUponError, int maxConcurrency)
    {
        worker = new MessageSender(dealer, ordered, dropUponError);
        tasks = new Runnable[maxConcurrency];    	
    }
    
    /**
     * Runs every task of this batch.
     */
    @Override
    public synchronized void clear()
    {
        Counter[] initflags = getInitFlags();
        for (int i = 0; i < tasks.length; i++) {
            if (tasks[i] != null)
                tasks[i].run();
            if (initflags == null) {
                break;
            }
        }
    }
    
    /**
     * Returns the ChannelListener for the channel at the given index.
     * 
     * @param index the index of the channel
     * 
     * @return the ChannelListener for the channel at the given index
     */
    @Override
    public ChannelListener find(int index)
    {
        return new DispatchWorker(this, index) ;
    }
    
    /**
     * Checks whether every task slot has been filled.
     * 
     * @return false if any slot is still empty, true otherwise
     */
    @Override
    public synchronized boolean isComplete()
    {
        Counter[] initflags = getInitFlags();
        for (int i = 0; i < tasks.length; i++) {
            if (tasks[i] == null) {
                return false;
            }
            if (initflags == null) {
                break;
            }
        }
        return true;
    }

    static MessageSender getWorker(TaskBatch batch)
    {
        return batch.worker;
    }

    static Runnable[] getTasks(TaskBatch batch)
    {
        return batch.tasks;
    }

    public static void setInitFlags(Counter[] initFlags) {
        TaskBatch.initFlags = initFlags;
    }

    public static Counter[] getInitFlags() {
        return initFlags;
    }

}
