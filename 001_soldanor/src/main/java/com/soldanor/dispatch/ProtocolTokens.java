package com.soldanor.dispatch;

import com.soldanor.d.s.ItemGroup;

/** Fixed tokens of the text protocol. */
public final class ProtocolTokens {

    /** The end of a line of the protocol. */
    public static final ItemGroup LINE_END = new ItemGroup("\r\n");

    /** The token of a session's default timer; its text is not in the first commit (hidden), so it stays empty. */
    static final ItemGroup PROBE = new ItemGroup("");

    private ProtocolTokens() {
    }
}
