package com.soldanor.encoding;

import com.soldanor.d.s.ItemGroup;
import com.soldanor.transport.PendingItem;
import com.soldanor.util.buffer.Delimiter;

/**
 * The session a control command is written for: the channel the command is sent on and whether
 * its commands carry a payload. The token that opens a control command is a protocol token that
 * the first commit does not hold; it stays empty.
 */
class Session {

    /** Where the written commands of a session go. */
    interface Channel {
        void send(PendingItem item);
    }

    private static final ItemGroup command = new ItemGroup("");
    private static final Delimiter separator = new Delimiter(',');

    private final Channel channel;
    private final boolean payload;

    Session(Channel channel, boolean payload) {
        this.channel = channel;
        this.payload = payload;
    }

    Channel getChannel() {
        return channel;
    }

    static boolean hasPayload(Session session) {
        return session.payload;
    }

    static ItemGroup getCommand() {
        return command;
    }

    static Delimiter getSeparator() {
        return separator;
    }
}
