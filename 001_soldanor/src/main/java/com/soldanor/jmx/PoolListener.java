package com.soldanor.jmx;

import com.soldanor.metrics.SampleStats;
import com.soldanor.scheduler.TaskListener2;

/** Feeds the timing samples of a pool's channel into a stats of its {@link ThreadPool} bean. */
class PoolListener implements TaskListener2 {
    final ThreadPool pool;
    final SampleStats stats;

    PoolListener(ThreadPool pool, SampleStats stats) {
        this.pool = pool;
        this.stats = stats;
    }

    @Override
    public void onTick(long value) {
        stats.addSample(value);
    }

    @Override
    public void onTicks(int howMany, long total) {
        stats.addSampleWithCount(total, howMany);
    }
}
