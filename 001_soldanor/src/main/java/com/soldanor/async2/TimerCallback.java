package com.soldanor.async2;

/**
 * A callback function to be called at a time in the future.
 */
public interface TimerCallback {

    /**
     * Invoked on timeout.
     * 
     * @param delay
     *          the delay (in milliseconds)
     */
    void onTimeout(long delay);
    
}
