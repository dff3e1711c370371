package com.soldanor.buffer;

import com.soldanor.engine.session.SessionRecord;
import com.soldanor.util.log.Logger;

import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Joins a session to the endpoint that carries its packets. The channels of the session that wait
 * for an answer are known to the hub by their key; closing the endpoint for a key ends that wait.
 */
public class SessionHub
{
    /** What carries the packets of a session. */
    public interface Endpoint
    {
        /** Writes a packet; the callback is told when the write is over. */
        void send(byte[] header, int headerLength, byte[] payload, int payloadLength, SendCallback callback,
            boolean flush, boolean last);
        
        /** Closes the channel of the given key. */
        void close(boolean force, String key);
    }
    
    private static final Logger logger = Logger.getLogger("com.soldanor", "buffer", "SessionHub");
    private static final Timer timer = new Timer("SessionHub timer", true);
    
    // least time between two sends of a hub (ms); -1: each packet is sent at once
    private static volatile long maxSendAge = -1;
    
    private final SessionRecord session;
    private final Endpoint endpoint;
    private final Map<String, ChannelRef> channels = new ConcurrentHashMap<>();
    
    public SessionHub(SessionRecord session, Endpoint endpoint)
    {
        this.session = session;
        this.endpoint = new Endpoint()
        {
            @Override
            public void send(byte[] header, int headerLength, byte[] payload, int payloadLength,
                SendCallback callback, boolean flush, boolean last)
            {
                endpoint.send(header, headerLength, payload, payloadLength, callback, flush, last);
            }
            
            @Override
            public void close(boolean force, String key)
            {
                endpoint.close(force, key);
                ChannelRef channel = channels.remove(key);
                if (channel != null)
                {
                    channel.release();
                }
            }
        };
    }
    
    public SessionRecord getSession()
    {
        return this.session;
    }
    
    void register(ChannelRef channel)
    {
        this.channels.put(ChannelRef.getKey(channel), channel);
    }
    
    static Endpoint getEndpoint(SessionHub hub)
    {
        return hub.endpoint;
    }
    
    static Logger getLogger()
    {
        return logger;
    }
    
    static Timer getTimer()
    {
        return timer;
    }
    
    static long getMaxSendAge()
    {
        return maxSendAge;
    }
    
    public static void setMaxSendAge(long millis)
    {
        maxSendAge = millis;
    }
}
