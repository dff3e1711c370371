package com.soldanor.server;

/** What a client tells of itself when it opens a session. */
public class ClientInfo {
    public final String clientName;
    public final String clientVersion;
    public final String extraInfo;

    public ClientInfo(String clientName, String clientVersion, String extraInfo) {
        this.clientName = clientName;
        this.clientVersion = clientVersion;
        this.extraInfo = extraInfo;
    }

    /** The client as the log names it. */
    public String describe() {
        return clientName + " " + clientVersion + (extraInfo != null ? " (" + extraInfo + ")" : "");
    }
}
