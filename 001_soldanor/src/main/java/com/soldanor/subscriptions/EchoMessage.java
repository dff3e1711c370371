package com.soldanor.subscriptions;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A probe written on a session's stream for the client to echo: its payload is the time it was
 * taken, so that the echo tells how long the round trip lasted. The messages are pooled: one is
 * taken from {@link #POOL} and given back once written.
 */
public class EchoMessage {

    public static final Pool POOL = new Pool();

    public String payload;

    /** The messages that are free to be taken again. */
    public static final class Pool {
        private final Queue<EchoMessage> free = new ConcurrentLinkedQueue<>();

        /** Takes a message, stamped with the current time. */
        public EchoMessage acquire() {
            EchoMessage message = free.poll();
            if (message == null) {
                message = new EchoMessage();
            }
            message.payload = Long.toString(System.currentTimeMillis());
            return message;
        }

        public void release(EchoMessage message) {
            message.payload = null;
            free.add(message);
        }
    }
}
