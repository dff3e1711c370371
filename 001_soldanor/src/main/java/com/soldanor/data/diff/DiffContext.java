package com.soldanor.data.diff;

import com.soldanor.init.Logger;

/** What a diff computation is given besides the values: the log of the session it runs for. */
public class DiffContext {
    private final Logger log;

    public DiffContext(Logger log) {
        this.log = log;
    }

    public Logger getLogger() {
        return log;
    }
}
