package com.soldanor.scheduling;

/** A listener of the statistics of a stream. */
public interface StatisticsListener {
}
