/*
 * Serves as the listener for one slot of a TaskBatch. Close, message, forward, flag and drop calls
 * each become a Runnable stored at this slot's index in the batch's task array, for the batch to
 * run later. Open and error calls are ignored, and the worker never reports itself ready or done.
 */
package com.soldanor.encoding;

import com.soldanor.data.store.FieldValue;
import com.soldanor.session.client.ClientContext;
import com.soldanor.session.listener.ChannelListener;
import com.soldanor.subscriptions.ErrorCodes;

/**
 * The listener of one slot of a batch: each call is kept as the slot's task, to be run on the
 * batch's sender when the batch is cleared.
 */
class DispatchWorker implements ChannelListener
{
    final TaskBatch dispatcher;
    final int index;

    DispatchWorker(TaskBatch dispatcher, int index)
    {
        this.dispatcher = dispatcher;
        this.index = index;
    }

    /**
     * This locks on the batch, the same lock every worker of the batch takes here, before writing
     * to the shared task array. A later call overwrites the slot, so only the last task recorded
     * for this slot is kept.
     */
    private void record(Runnable task)
    {
        synchronized (dispatcher) {
            TaskBatch.getTasks(dispatcher)[index] = task;
        }
    }

    @Override
    public void onOpen(ClientContext context)
    {
    }

    @Override
    public void onError(FieldValue field, String value)
    {
    }

    @Override
    public boolean isReady()
    {
        return false;
    }

    @Override
    public boolean isDone()
    {
        return false;
    }

    @Override
    public void onClose()
    {
        record(new CloseTask(this));
    }

    @Override
    public void onMessage(ErrorCodes key, String message)
    {
        record(new ForwardRequestTask(this, key, message));
    }

    @Override
    public void onForward(String target, ErrorCodes request, String key)
    {
        // The target is not passed on: a forward is recorded as a message task, with the request
        // as its key and the key as its message.
        onMessage(request, key);
    }

    @Override
    public void onFlag(String flags, boolean value)
    {
        // The batch's worker is looked up when the task runs, not when the task is recorded.
        record(() -> TaskBatch.getWorker(dispatcher).onFlag(flags, value));
    }

    @Override
    public void onDrop(String prefix)
    {
        record(() -> TaskBatch.getWorker(dispatcher).onDrop(prefix));
    }
}
