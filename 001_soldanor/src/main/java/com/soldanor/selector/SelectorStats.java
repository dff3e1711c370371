package com.soldanor.selector;

import com.soldanor.init.LogChannel;

/** Statistics of the selections of a loop within a time window. */
public class SelectorStats {
    public long windowStart;
    public long interSelectTime;
    public long maxInterSelectTime;
    public long maxSelectTime;
    public long selectCount;
    public long totalKeys;
    public long emptySelects;
    public long cycles;

    /** Starts a new window at the given time. */
    public void openWindow(long now) {
        windowStart = now;
        interSelectTime = 0;
        maxInterSelectTime = 0;
        maxSelectTime = 0;
        selectCount = 0;
        totalKeys = 0;
        emptySelects = 0;
    }

    /** Notes the end of an invalidation cycle. */
    public void endCycle() {
        cycles++;
    }

    /** Writes the statistics of the window. */
    public void print(LogChannel log, long now, boolean info) {
        String line = "selects=" + selectCount + " empty=" + emptySelects
                + " avgKeys=" + (selectCount == 0 ? 0 : totalKeys / selectCount)
                + " maxSelect=" + maxSelectTime + " maxInterSelect=" + maxInterSelectTime
                + " window=" + (now - windowStart);
        if (info) {
            log.info(line);
        } else {
            log.debug(line);
        }
    }
}
