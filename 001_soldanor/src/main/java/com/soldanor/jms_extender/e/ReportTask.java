/*
 * Runs periodically: calls updateRates first so the rates it reads are current, then logs one line
 * with the totals, the current and peak rates, and the counts of pending requests, sessions and
 * consumers.
 */
package com.soldanor.jms_extender.e;

/**
 * Periodic report of the rates: refreshes them and logs them.
 */
class ReportTask implements Runnable {

  private final ExtenderStatistics stats;

  ReportTask(ExtenderStatistics stats) {
    this.stats = stats;
  }

  @Override
  public void run() {
    stats.updateRates();
    stats.logger.info("Messages: " + stats.getTotalMessages() + " (" + stats.getMessageRate() + "/s, peak " + stats.getPeakMessageRate()
        + "/s), events: " + stats.getTotalEvents() + " (" + stats.getEventRate() + "/s, peak " + stats.getPeakEventRate()
        + "/s), requests: " + stats.getPendingRequests() + ", sessions: " + stats.getActiveSessions() + ", consumers: " + stats.getActiveConsumers());
  }
}
