/*
 * Timer task guarding a channel that is waiting: when it fires and the owner is still waiting, it
 * logs a warning with the session id and closes the hub's endpoint with the channel's key. If the
 * owner has stopped waiting by then, it does nothing.
 */
package com.soldanor.buffer;

import com.soldanor.util.log.Logger;
import com.soldanor.init.LogLevel;

import java.util.TimerTask;

class ExpiryTimerTask extends TimerTask
{
    /**
     * Read once from SessionHub's assertion status; it gates the check after the close.
     */
    static final boolean ASSERTIONS_DISABLED = !SessionHub.class.desiredAssertionStatus();
    final ChannelRef owner;
    
    ExpiryTimerTask(ChannelRef owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void run()
    {
        // Make sure we are still waiting
        if (owner.isWaiting())
        {
            // Report the expiration
            Logger.log(SessionHub.getLogger(), LogLevel.WARN, logMessage, owner.hub.getSession().getId());
            
            // The close is expected to end the wait; with assertions enabled, a channel still
            // waiting afterwards raises AssertionError.
            SessionHub.getEndpoint(owner.hub).close(true, ChannelRef.getKey(owner));
            if (!ASSERTIONS_DISABLED && owner.isWaiting())
            {
                throw new AssertionError();
            }
        }
    }
    
    private static final String logMessage;
    
    /**
     * Builds logMessage once at class load by rewriting a character array in place and interning
     * the result.
     */
    static
    {
        char[] chars =  ( "" ).toCharArray();
        int length = chars.length;
        if (length > 0)
        for (int key = 7, index = 0, end = length, mask = key, current = chars[index], slot = index
                % 7;; slot = index % 7)
        {
            chars[index] = (char)( (int)current ^ ( mask ^ (int)( (int)( slot == 0 ? 1
                : ( slot == 1 ? 39 : ( slot == 2 ? 28 : ( slot == 3 ? 33 : ( slot == 4 ? 5 : ( slot == 5 ? 105
                    : 127 ) ) ) ) ) ) ) ) );
            if ( ( ++index ) >= end )
            {
                break;
            }
            mask = key;
            current = chars[index];
        }
        logMessage = ( new String( chars ).intern() );
    }
}
