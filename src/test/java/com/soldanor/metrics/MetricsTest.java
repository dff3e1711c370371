/*
 * Checks the counting and averaging helpers. KeyedCounter drops a key whose count returns to zero
 * and reports null keys under a given name. NamedGauge weighs elapsed time by the number of active
 * entries. SampleStats feeds both averages and snapshots.
 */
package com.soldanor.metrics;

import static org.junit.Assert.*;

import java.util.Map;
import org.junit.Test;

public class MetricsTest {
    @Test
    public void keyedCounterDropsKeysBackAtZeroAndCountsNullKeysApart() {
        KeyedCounter counter = new KeyedCounter();
        counter.increment("a");
        counter.increment("a");
        counter.increment(null);
        counter.increment("b");
        counter.decrement("b");
        // Here "a" was incremented twice, the null key once and reported as "none", and "b" went
        // up and back to zero, so "b" is absent.
        Map<String, Long> stats = counter.getStats("none");
        assertEquals(Long.valueOf(2), stats.get("a"));
        assertEquals(Long.valueOf(1), stats.get("none"));
        assertFalse(stats.containsKey("b"));
    }

    @Test
    public void gaugeWeighsTimeByActiveEntriesAndAveragesFollowSamples() throws Exception {
        NamedGauge gauge = new NamedGauge("g");
        gauge.enter();
        gauge.enter();
        gauge.add(3);
        Thread.sleep(50);
        // Two active entries over a sleep of at least 50 ms should weigh about 100, and checking
        // for 90 leaves room for timer granularity.
        assertTrue(gauge.weight() >= 90);
        assertEquals(3, gauge.total());

        SampleStats stats = new SampleStats();
        SampleAverage average = new SampleAverage(stats, false);
        stats.addSample(10);
        stats.addSampleWithCount(50, 2);
        average.update();
        // A sample of 10 and a sample of 50 with a count of 2 give a total of 60 over 3, which is
        // an average of 20.
        assertEquals(20.0, average.getAverage(), 0.0);
        average.add(1, 0);
        assertEquals(0.0, average.getAverage(), 0.0);
        // truncate keeps three decimals and drops the rest, so 1.2345 becomes 1.234 rather than
        // rounding up to 1.235.
        assertEquals(Double.valueOf(1.234), NumericUtils.truncate(1.2345));
    }

    @Test
    public void snapshotOfAgreeingCountersGivesTheirWeightAndTotal() {
        SampleStats stats = new SampleStats();
        stats.addSample(10);
        stats.addSampleWithCount(50, 2);
        Snapshot data = new Snapshot();
        stats.snapshot(data);
        // These are the same samples as above: the weight is 1 + 2 = 3 and the total is 10 + 50 =
        // 60.
        assertEquals(3, data.weight);
        assertEquals(60, data.total);
    }
}
