package com.soldanor.interfaces.metadata;

/** What the server offers a metadata provider to act on the sessions it was told of. */
public interface MetadataControlListener {

    /** Closes the session of the id. */
    void forceSessionTermination(String sessionID);
}
