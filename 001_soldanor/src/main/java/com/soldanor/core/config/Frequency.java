package com.soldanor.core.config;

/** A maximum update frequency, in updates a second; not positive means unlimited. */
public final class Frequency {
    private final double perSecond;

    public Frequency(double perSecond) {
        this.perSecond = perSecond;
    }

    public double getValue() {
        return perSecond;
    }

    public boolean isUnlimited() {
        return perSecond <= 0;
    }

    /** The shortest time between two updates, in milliseconds (0 when unlimited). */
    public long getMinInterval() {
        return isUnlimited() ? 0L : (long) Math.ceil(1000.0 / perSecond);
    }
}
