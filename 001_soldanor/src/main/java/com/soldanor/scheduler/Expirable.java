/*
 * Extends TimeListener with a due-time check, and restates onTick as part of this contract.
 */
package com.soldanor.scheduler;

public interface Expirable extends TimeListener {

    boolean isDue(long currentTime);

    @Override
    void onTick(long time);
}
