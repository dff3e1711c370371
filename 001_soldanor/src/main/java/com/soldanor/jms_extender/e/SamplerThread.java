/*
 * On a daemon thread, drains the statistics' pending latency queue and adds each value to the
 * histogram, count, total, minimum and maximum under the statistics' lock. When the queue is
 * empty, it sleeps 10 ms.
 */
package com.soldanor.jms_extender.e;

/**
 * Moves the latencies recorded into the statistics' histogram, while sampling runs.
 */
class SamplerThread extends Thread {

  private final ExtenderStatistics stats;
  private volatile boolean stopped;

  SamplerThread(ExtenderStatistics stats) {
    super("JMS extender latency sampler");
    this.stats = stats;
    setDaemon(true);
  }

  void shutdown() {
    stopped = true;
    // The interrupt wakes a sleeping loop, which then returns.
    interrupt();
  }

  @Override
  public void run() {
    while (!stopped) {
      Integer latency = stats.pending.poll();
      if (latency == null) {
        try {
          Thread.sleep(10);
        } catch (InterruptedException e) {
          return;
        }
        continue;
      }
      synchronized (stats) {
        // Out-of-range values go to the end buckets, and the totals use the clamped value: -5
        // counts as 0, and with 1000 buckets 2500 counts as 999.
        int value = Math.max(0, Math.min(latency.intValue(), stats.histogram.length - 1));
        stats.histogram[value]++;
        stats.count++;
        stats.totalLatency += value;
        if (value > stats.maxLatency) {
          stats.maxLatency = value;
        }
        if (value < stats.minLatency) {
          stats.minLatency = value;
        }
      }
    }
  }
}
