package com.soldanor.util;

/** A period in milliseconds (0 or less: none). */
public final class Rate {
    public final long millis;

    private Rate(long millis) {
        this.millis = millis;
    }

    public static Rate of(long millis) {
        return new Rate(millis);
    }

    public boolean isSet() {
        return millis > 0;
    }
}
