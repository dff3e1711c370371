package com.soldanor.buffer;

import java.util.TimerTask;

/** Sends the packet that a batch sender holds back, once the least time between sends is over. */
final class FlushTask extends TimerTask
{
    private final BatchSender sender;
    
    FlushTask(BatchSender sender)
    {
        this.sender = sender;
    }
    
    @Override
    public void run()
    {
        BatchSender.sendNow(this.sender);
    }
}
