package com.soldanor.concurrent;

public interface ThreadPoolStatistics
{

  /**
   * Provides the number of free threads
   * <p>
   * Note: free threads includes to spare core pool threads
   * <p>
   * {@code getFreeThreads() = getMaximmumPoolSize() - getPoolSize() }
   * 
   * @return the number of available threads
   */
  int getFreeThreads();

  /**
   * Returns 0 or spare core threads number.
   *
   * @return the number of free Core threads
   */
  int getSpareCore();

  int getCorePoolSize();

  /**
   * Provides the number of extra threads
   * <p>
   * Note: it is always 0 if getPoolSize() smaller or equals getCorePoolSize
   * 
   * @return the number of excess threads
   */
  int getExcessThreads();

}
