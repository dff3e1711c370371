package com.soldanor.selector;

import com.soldanor.init.LogChannel;
import com.soldanor.init.LogLevel;
import com.soldanor.init.Logger2;
import com.soldanor.init.Strings;
import com.soldanor.listener.CloseReason;
import com.soldanor.listener.ConnectionException;
import com.soldanor.server.io.status.CloseCodes;
import com.soldanor.util.collections.LinkedQueue;
import com.soldanor.util.logging.TraceLogger;
import com.soldanor.scheduler.AssertionCheck;
import com.soldanor.scheduler.Meter;

import java.io.IOException;
import java.net.Socket;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/** One socket loop.
 * The selector wrapper.
 * It periodically checks the registered sessions for invalid keys and timeouts
 * and closes the pending sessions it tracks.
 */
public class SelectorLoop {
    /**
    * Encoded messages
    */
    private static final String[] encodedStrings;

    /**
    * Decoded messages cache
    */
    private static final String[] decodedStrings;

    static {
        String[] strings = new String[59];
        int count = 0;
        // Two packed chunks, each made of segments prefixed by their length
        String packed = "";
        int packedLength = "".length();
        int segmentLength = '\r';
        int seed = 114;
        int pos = -1;
        boolean secondChunk = false;
        while (packedLength > 0) {
            pos++;
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            int n = 0;
            do {
                int key;
                switch (n % 7) {
                    case 0:
                        key = 1; break;
                    case 1:
                        key = 89; break;
                    case 2:
                        key = 35; break;
                    case 3:
                        key = 6; break;
                    case 4:
                        key = 74; break;
                    case 5:
                        key = 114; break;
                    default:
                        key = 116;
                }
                chars[n] = (char) (chars[n] ^ (seed ^ key));
                n++;
            } while (n < chars.length);
            strings[count++] = new String(chars).intern();
            if ((pos += segmentLength) < packedLength) {
                segmentLength = packed.charAt(pos);
                continue;
            }
            if (secondChunk) {
                break;
            }
            secondChunk = true;
            packed = "";
            packedLength = "".length();
            segmentLength = '\u001e';
            seed = 84;
            pos = -1;
        }
        encodedStrings = strings;
        decodedStrings = new String[59];
    }

    /**
    * Socket loop id
    */
    private final String name;
    
    /**
    * If pending sessions must be checked for timeouts 
    */
    private final boolean checkTimeouts;

    /**
    * If the session must be inserted in the pending list
    * when its events are processed 
    */
    private final boolean tracking;
    
    /**
    * The next time for pending sessions invalidation 
    */
    private long nextRun = 0;
    
    /**
    * The last select time 
    */
    private long lastSelect = 0;
    
    /**
    * The list of pending sessions
    */
    private LinkedQueue pending = new LinkedQueue();
    
    /**
    * Error Log messages
    */
    private static final Logger2 errorLog = Logger2.getLogger(decodeString(-7239, -19381));
    
    /**
    * The Selector wrapped 
    */
    private Selector selector;
    
    /**
    * The period of select()
    * Used to invalidate pending sessions
    */
    private final static int selectPeriod =
        Strings.getInt(decodeString(-7234, 17635), 10000);
    
    /**
    * The period of invalidation scheduler
    */
    private final static int schedulePeriod =
        Strings.getInt(decodeString(-7289, -29561), 2500);
    
    /**
    * Trace messages
    */
    private final static TraceLogger traceLog =
        TraceLogger.create(decodeString(-7260, 6434), decodeString(-7293, 18744), decodeString(-7275, 25184));
    
    public final SelectorOwner owner;
    
    private static final LogChannel selectLog =
        LogChannel.create(decodeString(-7272, 24575), decodeString(-7263, -17785), decodeString(-7277, -8895));
    
    private static final LogChannel keysLog = 
    	LogChannel.create(decodeString(-7272, 24575), decodeString(-7276, -601), decodeString(-7273, 30643));

    private static final LogChannel summaryLog =
        LogChannel.create(decodeString(-7272, 24575), decodeString(-7283, -21873), decodeString(-7277, -8895));

    /**
    * The timer used to check notifications of 
    * pending sessions invalidation
    */
    private final static AssertionCheck scheduler =
        new AssertionCheck(decodeString(-7255, 26795));

    /**
    * Creates a new selector loop
    */
    public SelectorLoop(String name, SelectorOwner owner, boolean checkTimeouts, boolean tracking) throws IOException {
        this.name = name;
        this.selector = Selector.open();
        this.owner = owner;
        this.checkTimeouts = checkTimeouts;
        this.tracking = tracking;
        
        // The first run can be scheduled after select period 
        this.nextRun = System.currentTimeMillis() + selectPeriod;
        
        // Scheduling
        scheduler.schedule(new InvalidationTask(this), schedulePeriod, schedulePeriod);
    }

    /**
     * Return the underlying selector
     * 
     * @return the wrapped selector
     */
    public Selector getSelector() {
      return this.selector;
    }

    /** Perform the selection.
    * <br>
    * Once per select period, the sessions with invalid or timed out keys
    * are closed and their keys cancelled; when tracking, the pending
    * sessions are closed too.
    * @param globalStats the statistics to update, or null
    * @param handler notified of the closed sessions, or null
    * @param meter notified of the time elapsed between two selections
    * @return the number of ready keys
    * @throws IOException in case of selector failure
    */
    public int select(SelectorStats globalStats, CloseHandler handler, Meter meter) throws IOException {
        // Get the currentTime
        long nowTime = System.currentTimeMillis();

        // The global stats are disabled?
        if (summaryLog.isDisabled())
        {
            // Drop the stats
            globalStats = null;
        }
        
        // Check the select time
        if (lastSelect == 0)
        {
            // The first select
            if (globalStats != null)
            {
                // Setup the time window
                globalStats.openWindow(nowTime);
            }
        }
        else
        {
            // Compute the elapsed time
            meter.onSelect(nowTime - lastSelect, nowTime, this);

            if (globalStats != null)
            {
                // Write some stats: save the elapsed time between two
                // consecutive select
                long elapsedTime = (nowTime - lastSelect);

                globalStats.interSelectTime += elapsedTime;
                if (elapsedTime > globalStats.maxInterSelectTime)
                {
                    globalStats.maxInterSelectTime = elapsedTime;
                }
            }
        }

        // Save the number of keys
        int keysCount = selector.keys().size();

        // Perform the select
        int readyCount = selector.select();

        // Save again the new number of keys
        int newCount = selector.keys().size();
        
        // Print the keys?
        if (null != handler)
            this.logKeys(true, name, keysLog);

        // Check empty event: the selector loses the keys...
        if ((newCount < keysCount) && readyCount == 0)
        {
            // Mark the owner as in "wakeup changed mode"
            if (owner != null)
            {
                owner.wakeupChanged = true;
            }
        }
        else
        {
            // Trace a growth in the number of keys
            if (newCount > keysCount)
            {
                traceLog.debug(decodeString(-7256, 27623));
            }
        }

        // Check thread interrupt
        if (Thread.interrupted())
        {
            // Log message
            traceLog.debug(decodeString(-7251, 9403));

            // Mark the owner as in "wakeup changed mode"
            if ((readyCount == 0) && (owner != null))
            {
                owner.wakeupChanged = true;
            }
        }

        // Save the current time
        lastSelect = System.currentTimeMillis();

        // Gather stats
        if (globalStats != null)
        {
            // Number of select
            globalStats.selectCount++;

            // Total number of keys
            globalStats.totalKeys += selector.keys().size();

            // Compute the elapsed time
            long elapsedTime = lastSelect - nowTime;

            // Check if greater than the current one
            if (elapsedTime > globalStats.maxSelectTime)
            {
                // Save new max
                globalStats.maxSelectTime = elapsedTime;
            }

            // Check if the select is empty
            if (readyCount == 0)
            {
                // Add the increment
                globalStats.emptySelects++;
            }

            // Trace the stats in the window
            if ((lastSelect-globalStats.windowStart) > 1000L)
            {
                // Print the stats
                globalStats.print(summaryLog, lastSelect, true);

                // Reopen the time window
                globalStats.openWindow(lastSelect);
            }
        }

        // Check if some key must be invalidated
        if ((!checkTimeouts && !tracking) || (lastSelect < nextRun))
        {
            return readyCount;
        }

        // Get the set of registered keys
        Iterator keysIterator = selector.keys().iterator();
            
        // Init the counters
        int allKeys = 0;
        int invalidatedKeys = 0;
        boolean lCancelledKeys = false;
        
        // Create the array of pending session to invalidate
        LinkedQueue pendingTemp = null;
        
        // Set the size of pendingSocks
        if (tracking)
        {
            pendingTemp = new LinkedQueue();
        }
        
        // Log message
        selectLog.debug(decodeString(-7296, -8554));
        
        // Scan the keys
        while (keysIterator.hasNext())
        {
            // Increment the number of total keys
            allKeys++;
            
            // Get the SelectionKey
            SelectionKey key = (SelectionKey)keysIterator.next();
            
            // Get the relative session
            Object attachment = key.attachment();
            
            // Check the session
            if (!(attachment instanceof Session))
            {
                // Get the key type
                kind keyType = kindOf(key);
                
                // Cancel the key
                key.cancel();
                
                // Reset the selector
                lCancelledKeys = true;

                // Log the event
                TraceLogger.logSocket(traceLog, LogLevel.WARN, decodeString(-7291, -17237) + keyType + decodeString(-7294, -30769), (Socket)null);
                
                // Next session
                continue;
            }
            
            // Get the session
            Session session = (Session)attachment;
            
            try
            {
                // Check the key validity
                if (!key.isValid())
                {
                    // Log the invalid key
                    TraceLogger.logSocket(traceLog, LogLevel.WARN, decodeString(-7245, -14271) + kindOf(key) + decodeString(-7278, 12746) + session, session.getSocket());
                    
                    // Close the session
                    session.setCloseCause(new ConnectionException(kindOf(key) + decodeString(-7292, 4663)));
                }
                // Check the session timeout
                else if (checkTimeouts && session.checkTimeout(lastSelect))
                {
                    // Get the key type
                    kind keyKind = kindOf(key);
                    
                    // CloseReason the connection
                    CloseReason lCloseReason = CloseReason.forKind(keyKind);
                    
                    // Log the connection timeout
                    if (traceLog.isEnabled())
                    {
                         // Check temp timeout
                        if (lCloseReason.getCode() == CloseCodes.temporaryTimeout())
                        {
                            // Save info
                            TraceLogger.logSocket(traceLog, LogLevel.INFO, decodeString(-7264, 13228) + keyKind + decodeString(-7240, -18640) + session, session.getSocket());
                        }
                        else
                        {
                            // Log the connection
                            TraceLogger.logSocket(traceLog, LogLevel.DEBUG, decodeString(-7261, -9491) + keyKind + decodeString(-7278, 12746) + session, session.getSocket());
                        }
                    }
                    
                    // CloseReason the session
                    session.setCloseCause(lCloseReason);
                
                    // Close the session
                    session.shutdown(null, false);
                }
                else
                {
                    // The session is still alive: track it
                    if (tracking) track(session, pendingTemp);

                    // Next session
                    continue;
                }

                // Remove session from pending list
                if (tracking)
                {
                    dropSession(session);
                }

                // Notify session's listeners
                if (handler != null)
                {
                    handler.onClose(session.getHandle());
                }
            }
            catch (Throwable throwable)
            {
                // Unexpected exception
                errorLog.error(decodeString(-7257, 18870) + kindOf(key) + decodeString(-7262, -27345), throwable);
            }
            
            // Remove the key from the selector
            key.cancel();
            
            // Inc the number of invalid keys
            ++invalidatedKeys;
        }
        
        // Print the stats
        if (handler != null)
        {
            summaryLog.info(decodeString(-7288, 7478) + allKeys + decodeString(-7287, 27560) + invalidatedKeys + decodeString(-7268, 32765));
        }

        // Check if the selector must be reset
        if ((invalidatedKeys > 0) || lCancelledKeys)
        {
            // Clear the selected keys
            this.selector.selectedKeys().clear();
            
            // Do the select now
            readyCount = this.selector.selectNow();
            
            // Inc the selector fake wakeups
            if (this.owner != null)
            {
                // Inc the wakeup
                this.owner.fakeWakeups += invalidatedKeys;
                
                // Mark the owner as in "wakeup changed mode"
                if (readyCount == 0)
                {
                    this.owner.wakeupChanged = true;
                }
            }
        }
        
        if (tracking)
        {
            // Invalidate marked sessions
            selectLog.debug(decodeString(-7286, 30218));
            
            // Clear pendingSocks
            invalidatedKeys = 0;
            
            // Scan pending session set to purge the channel keys
            while (!pending.isEmpty())
            {
                // Get the next pending session to invalidate
                Session session = (Session)pending.poll();
                
                // Set info
                try
                {
                    // Get the socket
                    Socket socket = session.getSocket();

                    // Check if pending session connection is already closed
                    if (session.isClosed())
                    {
                        if (session.isGracefullyClosed())
                        {
                            // Log message
                            TraceLogger.logSocket(traceLog, LogLevel.INFO, decodeString(-7235, -16350), socket);
                        }
                        else
                        {
                            // Log message
                            TraceLogger.logSocket(traceLog, LogLevel.INFO, decodeString(-7274, 19047), socket);
                        }
                    }
                    else
                    {
                        // log the abnormal condition of forced timeout
                        if ((socket != null) && (socket.getInetAddress() != null))
                        {
                            TraceLogger.logSocket(traceLog, LogLevel.WARN, decodeString(-7233, -1747), socket);
                        }
                        else
                        {
                            TraceLogger.logSocket(traceLog, LogLevel.DEBUG, decodeString(-7290, 16272), socket);
                        }

                        // Close session connection
                        session.setCloseCause(new ConnectionException(decodeString(-7250, 9655)));
                        
                        // Close session
                        session.shutdown(null, false);
                    }
                    
                    // Notify session's listeners
                    if (handler != null)
                    {
                        handler.onClose(session.getHandle());
                    }
                }
                catch (Throwable throwable)
                {
                    // Exception
                    errorLog.error(decodeString(-7265, -12324), throwable);
                }
                
                // Inc the number of pendingSocks
                invalidatedKeys++;
            }
            
            // Inc the selector fake wakeups
            if ((this.owner != null) && (invalidatedKeys > 0))
            {
                // Inc the wakeup
                this.owner.fakeWakeups += invalidatedKeys;
            }
            
            // Set pending array
            pending = pendingTemp;
        }
        
        // Set the next run
        nextRun = nextRun + (long)selectPeriod;

        // Set stats
        if (globalStats != null)
        {
            globalStats.endCycle();
        }
        
        return readyCount;
    }

    /**
     * Moves all the registered channels to a new selector and closes the old one.
     * The sessions that cannot be registered again are closed.
     * 
     * @param handler notified of the closed sessions, or null
     */
    public void rebuildSelector(CloseHandler handler) {
        // Log info
        traceLog.debug(decodeString(-7267, -2762));
        
        // No selector created yet
        Selector newselector = null;

        // Try to create a new selector
        try
        {
            // Get a new selector
            newselector = Selector.open();

            // Clear the keys
            selector.selectNow();
        }
        catch (IOException exception)
        {
            // Clear the selected keys
            selector.selectedKeys().clear();

            // Log message
            traceLog.error(decodeString(-7236, -30966), exception);
            
            // Give up
            return;
        }
        catch (RuntimeException exception)
        {
            // Clear the selected keys
            selector.selectedKeys().clear();

            // Log message
            traceLog.error(decodeString(-7271, -802), exception);

            // Not updated. Give up
            return;
        }
        catch (Error exception)
        {
            // Clear the selected keys
            selector.selectedKeys().clear();

            // Log message
            traceLog.error(decodeString(-7271, -802), exception);

            // Not updated. Give up
            return;
        }

        // Work on a copy to prevent concurrent modifications
        Set selectedKeys = new HashSet(selector.keys());

        // Log info
        traceLog.debug(decodeString(-7280, -22584) + selectedKeys.size() + decodeString(-7237, 22475));
        
        // Scan the selection key set and re-register the client sockets with the
        // new selector
        Socket oldsocket = null;
        for (Iterator iter = selectedKeys.iterator(); iter.hasNext();)
        {
            // Get the key
            SelectionKey key = (SelectionKey)iter.next();
           
            // Get the session attached to the key
            Session newClientSock = null;
            
            // Get the attachment
            Object oldClientSock = key.attachment();
            
            // Is a Normal session?
            if (oldClientSock instanceof Session)
            {
                // Normal session
                newClientSock = (Session)oldClientSock;
                
                // Get the socket
                oldsocket = newClientSock.getSocket();
                
                // Log info on the session being moved
                TraceLogger.logSocket(traceLog, LogLevel.INFO, decodeString(-7270, 28422), oldsocket);
            }
            else
            {
                // Log message
                traceLog.warn(decodeString(-7266, -9508) + (oldClientSock == null ? null : oldClientSock.getClass().getName()));
            }

            // The interesting op set
            int interestedOps;

            // Remove the channel from the old selector
            try
            {
                // Get the interesting op set
                interestedOps = key.interestOps();
                
                // Close the old registration
                key.cancel();
                
                // Free the socket and its key from the previous selector
                selector.selectNow();
            }
            catch (IOException exception)
            {
                // Exception during deregistration.
                traceLog.error(decodeString(-7281, 19091), exception);
                
                // Next key
                continue;
            }
            catch (RuntimeException exception)
            {
                // Exception during deregistration.
                traceLog.error(decodeString(-7254, -16321), exception);
                
                // Next key
                continue;
            }
            catch (Error exception)
            {
                // Exception during deregistration.
                traceLog.error(decodeString(-7254, -16321), exception);

                // Next key
                continue;
            }
            
            // Re-register the channel if the client socket is available
            if (newClientSock != null)
            {
                // Set the old key
                newClientSock.setKey(key);

                // Registration outcome
                boolean registered = false;

                try
                {
                    registered = newClientSock.register(newselector, interestedOps);
                }
                catch (ClosedChannelException exception)
                {
                    // the session has just been closed.
                    traceLog.debug(decodeString(-7238, -8343));
                }
                catch (RuntimeException exception)
                {
                    traceLog.error(decodeString(-7247, -25330), exception);
                }
                catch (Error exception)
                {
                    traceLog.error(decodeString(-7247, -25330), exception);
                }

                // Close the sessions that could not be registered
                if (!registered)
                {
                    try
                    {
                        // Close the session
                        newClientSock.setCloseCause(new ConnectionException(decodeString(-7259, -16750)));
                        newClientSock.shutdown(null, false);

                        // Remove session from pending list
                        if (tracking)
                        {
                            dropSession(newClientSock);
                        }

                        // Notify session's listeners
                        if (handler != null)
                        {
                            handler.onClose(newClientSock.getHandle());
                        }
                    }
                    catch (RuntimeException exception)
                    {
                        errorLog.error(decodeString(-7248, -1079), exception);
                    }
                    catch (Error exception)
                    {
                        errorLog.error(decodeString(-7248, -1079), exception);
                    }

                    // Inc the selector fake wakeups
                    if (owner != null)
                    {
                        owner.fakeWakeups++;
                    }
                }
            }
        }

        // And now close the previous selector
        try
        {
            selector.close();
        }
        catch (Throwable throwable)
        {
            // Generic exception. Not managed
            traceLog.logFailure(decodeString(-7279, -31268), throwable);
        }
        
        // Set the new selector
        this.selector = newselector;
    }

    /**
     * Trace the channel situation
     * 
     * @param fBlocking if true, the number of keys and the ports are not traced
     * @param selLoopName the prefix of the messages
     * @param flog the log to write to
     */
    public void logKeys(boolean fBlocking, String selLoopName, LogChannel flog) {
        if (!flog.isDebugEnabled())
        {
            return;
        }
        
        try
        {
            // Get the registered keys
            Set allKeys = selector.keys();

            if (!fBlocking)
            {
                // Print the size
                flog.debug(selLoopName + decodeString(-7258, -17992) + allKeys.size());
            }

            // Iterate over set
            Iterator keysIter = allKeys.iterator();
            while (keysIter.hasNext())
            {
                // Get the key
                SelectionKey key = (SelectionKey)keysIter.next();
                
                // Get the channel
                SocketChannel channel = (SocketChannel)key.channel();
                
                // Get the socket
                Socket socket = channel.socket();
                
                // Get the port
                int port = socket.getPort();
                
                if (!fBlocking)
                {
                    // Trace the port
                    flog.debug(selLoopName + decodeString(-7284, -19486) + port);
                }

                // Check invalid keys
                if (!key.isValid())
                {
                    // Trace the key
                    flog.debug(selLoopName + decodeString(-7249, -29983) + port);
                }
                else
                {
                    // Check if some key is empty
                    if (key.interestOps() == 0)
                    {
                        // Mark the key
                        flog.debug(selLoopName + decodeString(-7282, -8522) + port);
                    }
                }
            }
        }
        catch (RuntimeException e)
        {
            // Log the message
            flog.error(selLoopName + decodeString(-7295, -13393), e);
        }
        catch (Error e)
        {
            // Log the message
            flog.error(selLoopName + decodeString(-7295, -13393), e);
        }
    }

    /** Add the session to the pending list.
    * A warning is traced if it cannot be added.
    */
    public void release(Session cm) {
        if (!pending.add(cm))
        {
            // Trace the situation
            TraceLogger.logSocket(traceLog, LogLevel.WARN, decodeString(-7269, -8498), cm.getSocket());
        }
    }

    /**
    * Remove a key from the selector garbage collector
    * @param session the key to be removed
    * @return true if the session was pending
    */
    public boolean dropSession(Session session) {
        // Try to remove the key
        boolean found = pending.remove(session);
        
        // Remove the session from the pending list
        if (found)
        {
            // Key was pending
            return true;
        }
        
        // Check if the socket has already be close by the other part
        if (session.isClosedByPeer())
        {
            // Warning message
            TraceLogger.logSocket(traceLog, LogLevel.WARN, decodeString(-7285, -31626), session.getSocket());
        }
        else
        {
            // Unexpected
            TraceLogger.logSocket(traceLog, LogLevel.WARN, decodeString(-7252, 18821), session.getSocket());
        }
        
        // Key was not pending
        return false;
    }

    /**
    * Add track session entry: it is removed from pending and added to tracking list
    * @param session the key to be tracked
    * @param trackingList the secondary tracking list
    */
    private void track(Session session, LinkedQueue trackingList) {
        // Remove the key from the pending list
        dropSession(session);
        
        // Save the session to track the pending session
        if (!trackingList.add(session))
        {
            // Trace the situation
            TraceLogger.logSocket(traceLog, LogLevel.WARN, decodeString(-7253, -11292), session.getSocket());
        }
    }

    /**
     * Return the selection log
     */
    static LogChannel getSelectLog() {
        return selectLog;
    }

    /**
     * Return the selector wrapped by the given loop
     */
    static Selector selectorOf(SelectorLoop loop) {
        return loop.selector;
    }

    /**
     * Return the error log
     */
    static Logger2 getErrorLog() {
        return errorLog;
    }
    
    /**
     * Return the kind of the key
     */
    private static kind kindOf(SelectionKey key)
    {
        try
        {
            // get the interest op set
            int opSet = key.interestOps();
            
            // Check it
            if ((opSet & SelectionKey.OP_READ) != 0)
            {
                return kind.read;
            }
            else if ((opSet & SelectionKey.OP_WRITE) != 0)
            {
                return kind.write;
            }
            else if (opSet != 0)
            {
                return kind.accept;
            }
            
            // Unknown
            return kind.unknown;
        }
        catch (CancelledKeyException cke)
        {
            // interestOps raises on a cancelled key
            return kind.cancelled;
        }
    }

    private static String decodeString(int i, int j) {
        String s;
        int k;
        k = 0xffff & (i ^ 0xffffe389);
        if (encodedStrings[k] == null) return "";
        s = decodedStrings[k];
        if (s == null) {
            char[] c;
            s = encodedStrings[k];
            c = s.toCharArray();
            int ctrlSeed, dataSeed;
            switch (c[0] & 0xff) {
                case 0: 
                    ctrlSeed = 185; break;
                case 1: 
                    ctrlSeed = 135; break;
                case 2: 
                    ctrlSeed = 86; break;
                case 3: 
                    ctrlSeed = 132; break;
                case 4: 
                    ctrlSeed = 149; break;
                case 5: 
                    ctrlSeed = 98; break;
                case 6: 
                    ctrlSeed = 58; break;
                case 7: 
                    ctrlSeed = 201; break;
                case 8: 
                    ctrlSeed = 158; break;
                case 9: 
                    ctrlSeed = 172; break;
                case 10: 
                    ctrlSeed = 137; break;
                case 11: 
                    ctrlSeed = 5; break;
                case 12: 
                    ctrlSeed = 245; break;
                case 13: 
                    ctrlSeed = 39; break;
                case 14: 
                    ctrlSeed = 211; break;
                case 15: 
                    ctrlSeed = 49; break;
                case 16: 
                    ctrlSeed = 31; break;
                case 17: 
                    ctrlSeed = 168; break;
                case 18: 
                    ctrlSeed = 160; break;
                case 19: 
                    ctrlSeed = 94; break;
                case 20: 
                    ctrlSeed = 29; break;
                case 21: 
                    ctrlSeed = 129; break;
                case 22: 
                    ctrlSeed = 248; break;
                case 23: 
                    ctrlSeed = 79; break;
                case 24: 
                    ctrlSeed = 145; break;
                case 25: 
                    ctrlSeed = 204; break;
                case 26: 
                    ctrlSeed = 102; break;
                case 27: 
                    ctrlSeed = 53; break;
                case 28: 
                    ctrlSeed = 225; break;
                case 29: 
                    ctrlSeed = 134; break;
                case 30: 
                    ctrlSeed = 0; break;
                case 31: 
                    ctrlSeed = 169; break;
                case 32: 
                    ctrlSeed = 105; break;
                case 33: 
                    ctrlSeed = 206; break;
                case 34: 
                    ctrlSeed = 133; break;
                case 35: 
                    ctrlSeed = 76; break;
                case 36: 
                    ctrlSeed = 231; break;
                case 37: 
                    ctrlSeed = 50; break;
                case 38: 
                    ctrlSeed = 59; break;
                case 39: 
                    ctrlSeed = 243; break;
                case 40: 
                    ctrlSeed = 107; break;
                case 41: 
                    ctrlSeed = 217; break;
                case 42: 
                    ctrlSeed = 246; break;
                case 43: 
                    ctrlSeed = 142; break;
                case 44: 
                    ctrlSeed = 170; break;
                case 45: 
                    ctrlSeed = 60; break;
                case 46: 
                    ctrlSeed = 18; break;
                case 47: 
                    ctrlSeed = 207; break;
                case 48: 
                    ctrlSeed = 69; break;
                case 49: 
                    ctrlSeed = 191; break;
                case 50: 
                    ctrlSeed = 81; break;
                case 51: 
                    ctrlSeed = 253; break;
                case 52: 
                    ctrlSeed = 10; break;
                case 53: 
                    ctrlSeed = 210; break;
                case 54: 
                    ctrlSeed = 240; break;
                case 55: 
                    ctrlSeed = 124; break;
                case 56: 
                    ctrlSeed = 125; break;
                case 57: 
                    ctrlSeed = 157; break;
                case 58: 
                    ctrlSeed = 195; break;
                case 59: 
                    ctrlSeed = 62; break;
                case 60: 
                    ctrlSeed = 35; break;
                case 61: 
                    ctrlSeed = 234; break;
                case 62: 
                    ctrlSeed = 190; break;
                case 63: 
                    ctrlSeed = 24; break;
                case 64: 
                    ctrlSeed = 38; break;
                case 65: 
                    ctrlSeed = 63; break;
                case 66: 
                    ctrlSeed = 215; break;
                case 67: 
                    ctrlSeed = 174; break;
                case 68: 
                    ctrlSeed = 73; break;
                case 69: 
                    ctrlSeed = 199; break;
                case 70: 
                    ctrlSeed = 219; break;
                case 71: 
                    ctrlSeed = 30; break;
                case 72: 
                    ctrlSeed = 214; break;
                case 73: 
                    ctrlSeed = 202; break;
                case 74: 
                    ctrlSeed = 242; break;
                case 75: 
                    ctrlSeed = 87; break;
                case 76: 
                    ctrlSeed = 188; break;
                case 77: 
                    ctrlSeed = 184; break;
                case 78: 
                    ctrlSeed = 72; break;
                case 79: 
                    ctrlSeed = 167; break;
                case 80: 
                    ctrlSeed = 51; break;
                case 81: 
                    ctrlSeed = 47; break;
                case 82: 
                    ctrlSeed = 123; break;
                case 83: 
                    ctrlSeed = 148; break;
                case 84: 
                    ctrlSeed = 104; break;
                case 85: 
                    ctrlSeed = 228; break;
                case 86: 
                    ctrlSeed = 236; break;
                case 87: 
                    ctrlSeed = 7; break;
                case 88: 
                    ctrlSeed = 181; break;
                case 89: 
                    ctrlSeed = 33; break;
                case 90: 
                    ctrlSeed = 244; break;
                case 91: 
                    ctrlSeed = 20; break;
                case 92: 
                    ctrlSeed = 52; break;
                case 93: 
                    ctrlSeed = 34; break;
                case 94: 
                    ctrlSeed = 241; break;
                case 95: 
                    ctrlSeed = 2; break;
                case 96: 
                    ctrlSeed = 56; break;
                case 97: 
                    ctrlSeed = 196; break;
                case 98: 
                    ctrlSeed = 88; break;
                case 99: 
                    ctrlSeed = 13; break;
                case 100: 
                    ctrlSeed = 23; break;
                case 101: 
                    ctrlSeed = 92; break;
                case 102: 
                    ctrlSeed = 171; break;
                case 103: 
                    ctrlSeed = 122; break;
                case 104: 
                    ctrlSeed = 114; break;
                case 105: 
                    ctrlSeed = 143; break;
                case 106: 
                    ctrlSeed = 194; break;
                case 107: 
                    ctrlSeed = 109; break;
                case 108: 
                    ctrlSeed = 141; break;
                case 109: 
                    ctrlSeed = 226; break;
                case 110: 
                    ctrlSeed = 178; break;
                case 111: 
                    ctrlSeed = 115; break;
                case 112: 
                    ctrlSeed = 165; break;
                case 113: 
                    ctrlSeed = 147; break;
                case 114: 
                    ctrlSeed = 16; break;
                case 115: 
                    ctrlSeed = 220; break;
                case 116: 
                    ctrlSeed = 164; break;
                case 117: 
                    ctrlSeed = 232; break;
                case 118: 
                    ctrlSeed = 118; break;
                case 119: 
                    ctrlSeed = 209; break;
                case 120: 
                    ctrlSeed = 140; break;
                case 121: 
                    ctrlSeed = 238; break;
                case 122: 
                    ctrlSeed = 224; break;
                case 123: 
                    ctrlSeed = 187; break;
                case 124: 
                    ctrlSeed = 85; break;
                case 125: 
                    ctrlSeed = 161; break;
                case 126: 
                    ctrlSeed = 117; break;
                case 127: 
                    ctrlSeed = 108; break;
                case 128: 
                    ctrlSeed = 175; break;
                case 129: 
                    ctrlSeed = 14; break;
                case 130: 
                    ctrlSeed = 78; break;
                case 131: 
                    ctrlSeed = 17; break;
                case 132: 
                    ctrlSeed = 150; break;
                case 133: 
                    ctrlSeed = 131; break;
                case 134: 
                    ctrlSeed = 42; break;
                case 135: 
                    ctrlSeed = 186; break;
                case 136: 
                    ctrlSeed = 43; break;
                case 137: 
                    ctrlSeed = 27; break;
                case 138: 
                    ctrlSeed = 162; break;
                case 139: 
                    ctrlSeed = 103; break;
                case 140: 
                    ctrlSeed = 247; break;
                case 141: 
                    ctrlSeed = 110; break;
                case 142: 
                    ctrlSeed = 93; break;
                case 143: 
                    ctrlSeed = 249; break;
                case 144: 
                    ctrlSeed = 139; break;
                case 145: 
                    ctrlSeed = 146; break;
                case 146: 
                    ctrlSeed = 11; break;
                case 147: 
                    ctrlSeed = 237; break;
                case 148: 
                    ctrlSeed = 61; break;
                case 149: 
                    ctrlSeed = 9; break;
                case 150: 
                    ctrlSeed = 25; break;
                case 151: 
                    ctrlSeed = 221; break;
                case 152: 
                    ctrlSeed = 19; break;
                case 153: 
                    ctrlSeed = 36; break;
                case 154: 
                    ctrlSeed = 21; break;
                case 155: 
                    ctrlSeed = 203; break;
                case 156: 
                    ctrlSeed = 95; break;
                case 157: 
                    ctrlSeed = 57; break;
                case 158: 
                    ctrlSeed = 205; break;
                case 159: 
                    ctrlSeed = 106; break;
                case 160: 
                    ctrlSeed = 176; break;
                case 161: 
                    ctrlSeed = 130; break;
                case 162: 
                    ctrlSeed = 37; break;
                case 163: 
                    ctrlSeed = 80; break;
                case 164: 
                    ctrlSeed = 70; break;
                case 165: 
                    ctrlSeed = 208; break;
                case 166: 
                    ctrlSeed = 193; break;
                case 167: 
                    ctrlSeed = 128; break;
                case 168: 
                    ctrlSeed = 90; break;
                case 169: 
                    ctrlSeed = 116; break;
                case 170: 
                    ctrlSeed = 67; break;
                case 171: 
                    ctrlSeed = 64; break;
                case 172: 
                    ctrlSeed = 182; break;
                case 173: 
                    ctrlSeed = 173; break;
                case 174: 
                    ctrlSeed = 223; break;
                case 175: 
                    ctrlSeed = 28; break;
                case 176: 
                    ctrlSeed = 213; break;
                case 177: 
                    ctrlSeed = 75; break;
                case 178: 
                    ctrlSeed = 8; break;
                case 179: 
                    ctrlSeed = 55; break;
                case 180: 
                    ctrlSeed = 77; break;
                case 181: 
                    ctrlSeed = 119; break;
                case 182: 
                    ctrlSeed = 200; break;
                case 183: 
                    ctrlSeed = 163; break;
                case 184: 
                    ctrlSeed = 41; break;
                case 185: 
                    ctrlSeed = 32; break;
                case 186: 
                    ctrlSeed = 151; break;
                case 187: 
                    ctrlSeed = 152; break;
                case 188: 
                    ctrlSeed = 44; break;
                case 189: 
                    ctrlSeed = 71; break;
                case 190: 
                    ctrlSeed = 74; break;
                case 191: 
                    ctrlSeed = 127; break;
                case 192: 
                    ctrlSeed = 155; break;
                case 193: 
                    ctrlSeed = 227; break;
                case 194: 
                    ctrlSeed = 233; break;
                case 195: 
                    ctrlSeed = 46; break;
                case 196: 
                    ctrlSeed = 254; break;
                case 197: 
                    ctrlSeed = 15; break;
                case 198: 
                    ctrlSeed = 252; break;
                case 199: 
                    ctrlSeed = 250; break;
                case 200: 
                    ctrlSeed = 83; break;
                case 201: 
                    ctrlSeed = 144; break;
                case 202: 
                    ctrlSeed = 138; break;
                case 203: 
                    ctrlSeed = 111; break;
                case 204: 
                    ctrlSeed = 192; break;
                case 205: 
                    ctrlSeed = 156; break;
                case 206: 
                    ctrlSeed = 54; break;
                case 207: 
                    ctrlSeed = 68; break;
                case 208: 
                    ctrlSeed = 26; break;
                case 209: 
                    ctrlSeed = 12; break;
                case 210: 
                    ctrlSeed = 112; break;
                case 211: 
                    ctrlSeed = 126; break;
                case 212: 
                    ctrlSeed = 198; break;
                case 213: 
                    ctrlSeed = 100; break;
                case 214: 
                    ctrlSeed = 136; break;
                case 215: 
                    ctrlSeed = 216; break;
                case 216: 
                    ctrlSeed = 97; break;
                case 217: 
                    ctrlSeed = 229; break;
                case 218: 
                    ctrlSeed = 45; break;
                case 219: 
                    ctrlSeed = 101; break;
                case 220: 
                    ctrlSeed = 65; break;
                case 221: 
                    ctrlSeed = 180; break;
                case 222: 
                    ctrlSeed = 235; break;
                case 223: 
                    ctrlSeed = 230; break;
                case 224: 
                    ctrlSeed = 212; break;
                case 225: 
                    ctrlSeed = 153; break;
                case 226: 
                    ctrlSeed = 91; break;
                case 227: 
                    ctrlSeed = 189; break;
                case 228: 
                    ctrlSeed = 99; break;
                case 229: 
                    ctrlSeed = 159; break;
                case 230: 
                    ctrlSeed = 6; break;
                case 231: 
                    ctrlSeed = 197; break;
                case 232: 
                    ctrlSeed = 4; break;
                case 233: 
                    ctrlSeed = 239; break;
                case 234: 
                    ctrlSeed = 40; break;
                case 235: 
                    ctrlSeed = 96; break;
                case 236: 
                    ctrlSeed = 251; break;
                case 237: 
                    ctrlSeed = 183; break;
                case 238: 
                    ctrlSeed = 82; break;
                case 239: 
                    ctrlSeed = 154; break;
                case 240: 
                    ctrlSeed = 48; break;
                case 241: 
                    ctrlSeed = 84; break;
                case 242: 
                    ctrlSeed = 66; break;
                case 243: 
                    ctrlSeed = 1; break;
                case 244: 
                    ctrlSeed = 113; break;
                case 245: 
                    ctrlSeed = 255; break;
                case 246: 
                    ctrlSeed = 222; break;
                case 247: 
                    ctrlSeed = 89; break;
                case 248: 
                    ctrlSeed = 3; break;
                case 249: 
                    ctrlSeed = 120; break;
                case 250: 
                    ctrlSeed = 177; break;
                case 251: 
                    ctrlSeed = 121; break;
                case 252: 
                    ctrlSeed = 166; break;
                case 253: 
                    ctrlSeed = 22; break;
                case 254: 
                    ctrlSeed = 179; break;
                default: 
                    ctrlSeed = 218;
            }
            int maskChar = j & 0xff;
            int ctrlDec = maskChar - ctrlSeed;
            if (ctrlDec < 0) {
                ctrlDec += 256;
            }
            int maskByte = (j & 0xffff) >>> 8;
            int dataDec = maskByte - ctrlSeed;
            if (dataDec < 0) {
                dataDec += 256;
            }
            for (int b = 0; b < c.length; b++) {
                if (b%2 == 0) {
                    c[b] = (char) (c[b] ^ ctrlDec);
                    ctrlSeed = (ctrlDec >>> 3) | (ctrlDec << 5);
                    ctrlDec = (ctrlSeed ^ c[b])&0xff;
                } 
                else {
                    c[b] = (char) (c[b] ^ dataDec);
                    dataSeed = (dataDec >>> 3) | (dataDec << 5);
                    dataDec = (dataSeed ^ c[b])&0xff;
                }
            }
            s = new String(c).intern();
            decodedStrings[k] = s;
        }
        return s;
    }
}
