/*
 * Wraps a CompletableFuture that complete fills with the response. isDone and awaitResponse read
 * its state, and getFuture exposes it for chaining. Only the first completion takes effect, since
 * CompletableFuture ignores later complete calls.
 */
package com.soldanor.buffer;

import com.soldanor.runtime.LogScope;
import com.soldanor.runtime.LogScopes;
import com.soldanor.util.MimeType;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

// Handler to receive a response asynchronously
public class ResponseFuture
{
    /**
     * Read once from RequestContext's assertion status; it decides whether awaitResponse failures
     * throw or return null.
     */
    static final boolean ASSERTIONS_DISABLED = !RequestContext.class.desiredAssertionStatus();
    private final CompletableFuture<MimeType> future;
    
    public ResponseFuture()
    {
        this.future = new CompletableFuture<>();
    }
    
    // To be called when the response has been received
    public void complete(MimeType response)
    {
        // The completion runs inside a log scope derived from the current one with lookupKey, and
        // the finally block closes that scope even if completing throws.
        @SuppressWarnings  ( "try") LogScope scope = LogScopes.open(LogScopes.current(), lookupKey);
        try
        {
            this.future.complete(response);
        }
        finally
        {
            scope.close();
        }
    }
    
    // Whether the response has already been received
    public boolean isDone()
    {
        return this.future.isDone();
    }
    
    // To be called to block waiting for the response
    public MimeType awaitResponse()
    {
        try
        {
            // Blocks until complete is called. If the wait is interrupted or the future completed
            // exceptionally, AssertionError is thrown with assertions enabled, otherwise null is
            // returned.
            return this.future.get();
        }
        catch (InterruptedException e)
        {
            if (!ASSERTIONS_DISABLED) { throw new AssertionError(); }
            return null;
        }
        catch (ExecutionException e)
        {
            if (!ASSERTIONS_DISABLED) { throw new AssertionError(); }
            return null;
        }
    }
    
    public CompletableFuture<MimeType> getFuture()
    {
        return this.future;
    }
    
    private static final String lookupKey;
    
    /**
     * Computes lookupKey once at class load by rewriting a character array in place and interning
     * the result.
     */
    static
    {
        char[] chars = ( "" ).toCharArray();
        int length = chars.length;
        if (length > 0)
        for (int key = 2, index = 0, end = length, mask = key, current = chars[index], slot = index % 7;; slot = index % 7)
        {
            chars[index] = (char)( (int)current ^ ( mask ^ (int)( (int)( slot == 0 ? 88 : ( slot == 1 ? 80 : ( slot == 2 ? 126 : ( slot == 3 ? 11 : ( slot == 4 ? 103 : ( slot == 5 ? 76 : 103 ) ) ) ) ) ) ) ) );
            if ( ( ++index ) >= end )
            {
                break;
            }
            mask = key;
            current = chars[index];
        }
        lookupKey = ( new String( chars ).intern() );
    }
}
