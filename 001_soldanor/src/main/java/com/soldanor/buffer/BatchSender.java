/*
 * Delays and merges outgoing packets for one SessionHub so that a new send waits until the hub's
 * maximum send age has passed since the last one; a max age of -1 sends each packet at once
 * instead. schedule keeps the newest packet in pending and either sends it right away or arms a
 * FlushTask for the remaining delay. sendPending moves that packet into flight, and flush, run
 * when a send ends, clears the in-flight flag and reschedules whatever arrived meanwhile. pending,
 * inFlight and lastSendTime are shared under the object's monitor, while transmit itself runs
 * outside it.
 */
package com.soldanor.buffer;

class BatchSender
{
    /**
     * Evaluated once at class load from SessionHub's assertion status; when assertions are off,
     * the checks on inFlight and pending below are skipped.
     */
    static final boolean ASSERTIONS_DISABLED = !SessionHub.class.desiredAssertionStatus();
    
    // Sending of notifications
    private Packet pending; // to be sent
    private boolean inFlight; // if a send is in progress
    /**
     * Starts at 0, so the first packet is already past due: with a max age of 200 ms, now >= 0 +
     * 200 holds and it is sent at once.
     */
    private long lastSendTime; // time of the last send
    
    final SessionHub owner;
    
    private BatchSender(SessionHub owner)
    {
        this.owner = owner;
        this.lastSendTime = 0;
        this.inFlight = false;
    }
    
    public void schedule(Packet p)
    {
        boolean isEndpoint = ByteView.isEndpoint();
        
        // A max age of -1 turns batching off: the packet bypasses pending and inFlight and is sent
        // with flush false.
        if (SessionHub.getMaxSendAge() == -1)
        {
            // Immediate sending
            this.transmit(p, false);
            return;
        }
        
        // Check if too early to send
        boolean sendNow = false;
        synchronized (this)
        {
            check:
            {
                // While a send is in flight, only the latest packet is kept; it overwrites any
                // earlier pending one and waits for flush to pick it up.
                if (this.inFlight)
                {
                    this.pending = p;
                    if (isEndpoint)
                    {
                        break check;
                    }
                }
                
                // A packet already waiting is replaced by the newer one rather than queued behind
                // it.
                if (this.pending != null)
                {
                    this.pending = p;
                    if (isEndpoint)
                    {
                        break check;
                    }
                }
                
                this.pending = p;
                final long now = System.currentTimeMillis();
                // Example: with lastSendTime 1000 and max age 200, at now 1250 the packet is sent
                // at once; at now 1050 the next step arms a FlushTask for 1000 + 200 - 1050 = 150
                // ms.
                if (now >= this.lastSendTime + SessionHub.getMaxSendAge())
                {
                    sendNow = true;
                    if (isEndpoint)
                    {
                        break check;
                    }
                }
                
                SessionHub.getTimer().schedule(new FlushTask(this), this.lastSendTime + SessionHub.getMaxSendAge() - now);
            }
        }
        
        // Send now
        if (sendNow)
        {
            // Called after the monitor is released; sendPending locks it again, and the transmit
            // itself runs unlocked.
            sendPending();
        }
    }
    
    // End of an in-flight send
    private void flush()
    {
        boolean isEndpoint = ByteView.isEndpoint();
        if (SessionHub.getMaxSendAge() == -1)
        {
            return;
        }
        
        synchronized (this)
        {
            if (!ASSERTIONS_DISABLED)
            {
                if (!this.inFlight)
                {
                    throw new AssertionError();
                }
            }
            
            // Clearing inFlight before rescheduling lets schedule treat the pending packet as a
            // fresh one instead of parking it again.
            this.inFlight = false;
            
            if (this.pending != null)
            {
                final Packet p = this.pending;
                this.pending = null;
                
                // Runs while holding the monitor; Java monitors are reentrant, so schedule and any
                // sendPending it calls can lock this object again.
                this.schedule(p);
                if (isEndpoint)
                {
                    return;
                }
                
                // The end of the send becomes the last send time, so the next delay is measured
                // from here.
                this.lastSendTime = System.currentTimeMillis();
            }
            else
            {
                this.lastSendTime = System.currentTimeMillis();
            }
        }
    }
    
    private void sendPending()
    {
        final Packet p;
        
        // Are we already sending?
        synchronized (this)
        {
            // A send must not already be in flight and a packet must be pending; both are checked
            // only with assertions enabled.
            if (!ASSERTIONS_DISABLED)
            {
                if (this.inFlight)
                {
                    throw new AssertionError();
                }
            }
            
            if (!ASSERTIONS_DISABLED)
            {
                if (this.pending == null)
                {
                    throw new AssertionError();
                }
            }
            
            // If not, mark as in flight, take the pending packet and stamp the send time
            this.inFlight = true;
            p = this.pending;
            this.pending = null;
            // This stamp, taken under the lock, is what schedule later compares against the max
            // age.
            this.lastSendTime = System.currentTimeMillis();
            
        }
        
        // Sent with flush true, unlike the immediate path in schedule.
        this.transmit(p, true);
    }
    
    // Trigger asynchronous sending of payload to endpoint
    private void transmit(Packet p, boolean flush)
    {
        SendCallback cb = new SendCallback(this);
        
        // Create a copy of the packet
        Packet _p = new Packet(p.getPayload(), false);
        
        byte[] header = _p.getHeader();
        byte[] payload = _p.getPayload();
        // Header and payload are encoded with macKey before the endpoint send, and the full array
        // lengths are passed along.
        Base.encode(macKey, header, payload, payload.length);
        SessionHub.getEndpoint(this.owner).send(header, header.length, payload, payload.length, cb, flush, false);
    }
    
    /**
     * Static package entry points to the private sendPending and flush.
     */
    static void sendNow(BatchSender sender)
    {
        sender.sendPending();
    }
    
    static void flushNow(BatchSender sender)
    {
        sender.flush();
    }
    
    /**
     * Package constructor taking a Token; the token is ignored and construction goes to the
     * private constructor.
     */
    BatchSender(SessionHub owner, Token token)
    {
        this(owner);
    }
    
    private static final String macKey;
    
    /**
     * Computes macKey once at class load by rewriting a character array in place and interning the
     * result.
     */
    static
    {
        char[] chars = ( "" ).toCharArray();
        int length = chars.length;
        if (length > 0)
        for (int key = 78, index = 0, end = length, mask = key, current = chars[index], slot = index
            % 7;; slot = index % 7)
        {
            chars[index] = (char)( (int)current ^ ( mask ^ (int)( (int)( slot == 0 ? 78
                : ( slot == 1 ? 104
                    : ( slot == 2 ? 39 : ( slot == 3 ? 118 : ( slot == 4 ? 33 : ( slot == 5 ? 76 : 73 ) ) ) ) ) ) ) ) );
            if ( ( ++index ) >= end )
            {
                break;
            }
            mask = key;
            current = chars[index];
        }
        macKey = ( new String( chars ).intern() );
    }
}
