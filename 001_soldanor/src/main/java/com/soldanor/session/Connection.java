package com.soldanor.session;

import com.soldanor.util.MimeType;

/** The connection a request came on, as the request layer sees it. */
public interface Connection {

    /** Reloads what the connection knows from the configuration. */
    void reload();

    /** The meta information of the given name that the configuration gives the connection, or null. */
    MimeType getMetaValue(String name);
}
