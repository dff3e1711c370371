package com.soldanor.buffer;

/** Told by the endpoint when a send of a batch sender is over; the sender may then send what it holds back. */
public final class SendCallback
{
    private final BatchSender sender;
    
    SendCallback(BatchSender sender)
    {
        this.sender = sender;
    }
    
    /** The endpoint has written the packet (or given up on it). */
    public void onSent()
    {
        BatchSender.flushNow(this.sender);
    }
}
