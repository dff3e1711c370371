package com.soldanor.http;

import java.util.Date;

/** The server's clock for HTTP: the time the server started, which files count as modified at. */
public final class Clock {
    private Clock() {
    }

    /** The start time of the server. */
    public static final Date NOW = new Date();
}
