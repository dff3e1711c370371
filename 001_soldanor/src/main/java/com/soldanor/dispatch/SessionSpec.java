/*
 * Describes a session that reports itself as polling only: not connected, not streaming and not
 * recovering, with secure transport following the constructor flag. It hands out a fresh
 * TableEncoder as its binding. Timers are built as ActiveSubscription objects around small
 * MessageBuffers, and null is returned where no timer of a kind is offered.
 */
package com.soldanor.dispatch;

import com.soldanor.engine.Encoder;
import com.soldanor.session2.ScheduledTimer;
import com.soldanor.session.client.RequestHandler;
import com.soldanor.scheduling.SubscriberHandle;
import com.soldanor.protocol.ProtocolEndpoint;
import com.soldanor.message.BaseItem;
import com.soldanor.session.listener.ActiveSubscription;
import com.soldanor.session.listener.ListenerOptions;
import com.soldanor.session.listener.SessionBase;
import com.soldanor.d.s.ItemEventCallback;
import com.soldanor.d.s.ItemGroup;
import com.soldanor.util.buffer.MessageBuffer;

public class SessionSpec extends SessionBase {
    /**
     * Resolved once at class load through decode, and written first into each buffer that
     * createDelayedTimer builds.
     */
    private static final String headerTag = decode("");

    /**
     * Drives both isSecureTransport and whether createDelayedTimer builds anything.
     */
    private final boolean enabled;
    
    public SessionSpec(boolean enabled, BaseItem itemsTable) {
        super(itemsTable);
        this.enabled = enabled;
    }
    
    @Override
    public boolean isConnected() {
        return false;
    }
    
    @Override
    public boolean isStreaming() {
        return false;
    }
    
    @Override
    public boolean isPolling() {
        return true;
    }
    
    @Override
    public boolean isSecureTransport() {
        return this.enabled;
    }
    
    @Override
    public boolean isRecovering() {
        return false;
    }
    
    @Override
    public ItemEventCallback getSharedState() {
        return sharedState;
    }
    
    @Override
    public Encoder getBinding() {
        // A new encoder per call keeps each caller's buffers separate.
        return new TableEncoder();
    }
    
    @Override
    public ScheduledTimer createTimer(float frequency) {
        return null;
    }
    
    @Override
    public ScheduledTimer createDefaultTimer() {
        final MessageBuffer timerSub = new MessageBuffer(10);
        timerSub.appendToken(ProtocolTokens.PROBE);
        return new ActiveSubscription(timerSub, false);
    }
    
    @Override
    public ScheduledTimer createDelayedTimer(long origin, boolean isServer) {
        // With the flag off null is returned; with it on, the origin follows the header as decimal
        // text, so an origin of 1500 becomes the token 1500.
        if (this.enabled) {
            final MessageBuffer timerSub = new MessageBuffer(15);
            timerSub.appendString(headerTag);
            timerSub.appendToken(new ItemGroup(Long.toString(origin)));
            return new ActiveSubscription(timerSub, false);
        }
        
        return null;
    }
    
    @Override
    public RequestHandler forSubscriber(SubscriberHandle sub) {
        return new SubscriberRequestHandler(sub);
    }
    
    @Override
    public ScheduledTimer createListener(ProtocolEndpoint subs, ListenerOptions listener) {
        return null;
    }

    // Reverses the positional XOR mask applied to stored strings
    private static String decode(String masked) {
        // Each character is XORed with 5 XOR a key picked by its index modulo 7, so the keys
        // repeat every seven characters and index 8 uses the key of index 1; interning the result
        // lets equal texts share one instance.
        char[] chars = masked.toCharArray();
        for (int idx = 0; idx < chars.length; idx++) {
            int key;
            switch (idx % 7) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 122;
                    break;
                case 4:
                    key = 111;
                    break;
                case 5:
                    key = 86;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[idx] = (char) (chars[idx] ^ (5 ^ key));
        }
        return new String(chars).intern();
    }
}
