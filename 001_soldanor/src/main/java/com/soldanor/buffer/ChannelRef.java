package com.soldanor.buffer;

/** A channel of a session hub, waiting for an answer until the hub closes it. */
final class ChannelRef
{
    final SessionHub hub;
    private final String key;
    private volatile boolean waiting = true;
    
    ChannelRef(SessionHub hub, String key)
    {
        this.hub = hub;
        this.key = key;
        hub.register(this);
    }
    
    boolean isWaiting()
    {
        return this.waiting;
    }
    
    void release()
    {
        this.waiting = false;
    }
    
    static String getKey(ChannelRef channel)
    {
        return channel.key;
    }
}
