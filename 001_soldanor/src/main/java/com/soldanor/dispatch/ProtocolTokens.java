package com.soldanor.dispatch;

import com.soldanor.d.s.ItemGroup;

/** Fixed tokens of the text protocol. */
final class ProtocolTokens {

    /** The end of a line of the protocol. */
    static final ItemGroup LINE_END = new ItemGroup("\r\n");

    private ProtocolTokens() {
    }
}
