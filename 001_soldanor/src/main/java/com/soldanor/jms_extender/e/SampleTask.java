package com.soldanor.jms_extender.e;

/**
 * End of a latency sampling interval: reports the latencies collected and starts anew.
 */
class SampleTask implements Runnable {

  private final ExtenderStatistics stats;

  SampleTask(ExtenderStatistics stats) {
    this.stats = stats;
  }

  @Override
  public void run() {
    stats.generateReport(true);
  }
}
