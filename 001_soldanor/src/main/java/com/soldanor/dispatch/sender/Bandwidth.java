package com.soldanor.dispatch.sender;

/** The bandwidth limit of a session, in kbit/s; 0 means unlimited. */
public class Bandwidth {
    private final long limit;

    public Bandwidth(long limit) {
        this.limit = limit;
    }

    public long getLimit() {
        return limit;
    }

    public String describe() {
        return limit > 0 ? limit + " kbit/s" : "unlimited";
    }
}
