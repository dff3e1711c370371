package com.soldanor.metrics;

/** Rate per second of a growing count, measured between two calls of {@link #sample()}. */
public abstract class RateSampler {
    private long lastCount = -1;
    private long lastTime;
    private volatile double rate;

    /** The current count. */
    public abstract long read();

    public synchronized void sample() {
        long now = System.currentTimeMillis();
        long count = read();
        if (lastCount >= 0 && now > lastTime) {
            rate = (count - lastCount) * 1000.0 / (now - lastTime);
        }
        lastCount = count;
        lastTime = now;
    }

    public double getRate() {
        return rate;
    }
}
