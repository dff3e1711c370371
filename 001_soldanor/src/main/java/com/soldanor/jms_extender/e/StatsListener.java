package com.soldanor.jms_extender.e;

/**
 * Told by an {@link ExtenderStatistics} when its latency statistics are reset and reported.
 */
public interface StatsListener {

  void onReset();

  void onReport();
}
