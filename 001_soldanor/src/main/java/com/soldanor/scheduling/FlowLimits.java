package com.soldanor.scheduling;

import com.soldanor.message.SubscriptionRegistry;
import com.soldanor.subscriptions.ConnectionSettings;
import com.soldanor.util.NumericUtils;

/**
 * It represents the limits to be applied on the data sending flow to a single
 * subscription.
 */

public final class FlowLimits {

  /**
   * Whether the flow is bounded.
   */
  private final boolean bounded;
  
  /**
   * The number of pages the window is split into, or -1 when not applicable.
   */
  private final int pageCount;
  
  /**
   * The window size.
   */
  private long windowSize;

  /**
   * The pressure offset, kept between zero and the configured maximum.
   */
  private volatile long offset;
  
  /**
   * The time-out, or -1 when none applies.
   */
  private final long timeout;
  
  /**
   * The minimum transmission size.
   */
  private final int minSize;
  
  /**
   * The maximum transmission size.
   */
  private final int maxSize;
  
  /**
   * The base time, taken only when pressure control is enabled.
   */
  private final long baseTime;
  
  /**
   * The limit applied to the flow.
   */
  private final long limit;
  
  /**
   * The flow flags.
   */
  private final long flags;
  
  /**
   * Whether this subscription is sticky.
   */
  private final boolean sticky;

  // CONSTRUCTORS
  
  public FlowLimits(
      ConnectionSettings conn,
      long requestFlags,
      long requestSize,
      long requestMax,
      long requestLimit,
      boolean subscription) {
    // The subscription flag doubles as the unbounded-setup switch, and the first-buffer offset is
    // read only when subscription pressure is enabled, otherwise zero is passed.
    this(conn.isPressureControlEnabled(),
        conn.isSubscriptionPressureEnabled(),
        conn.isSubscriptionPressureEnabled() ? conn.getFirstBufferOffset() : 0,
        conn.getPressureWindow(),
        conn.getPressureTimeout(),
        false,
        requestFlags,
        requestSize,
        requestMax,
        requestLimit,
        subscription,
        conn.isSticky());
  }

  /**
   * It creates the object representing the limits to be applied on the data
   * sending flow to a single subscription.
   * 
   * @param mainPressureControlEnabled whether the base time is to be taken.
   * @param subscriptionPressureControlEnabled whether the subscription
   * pressure control is enabled.
   * @param firstBufferPressureOffset the initial offset, used only when
   * <i>subscriptionPressureControlEnabled</i> is true.
   * @param subscriptionPressureWindow the requested window, or null.
   * @param subscriptionPressureTimeout the requested time-out, or null.
   * @param itemsequenceNotificationsWanted whether the configured maximum
   * window is not to be enforced.
   * @param initialFlowFlags the flow flags.
   * @param minSizeLimit the minimum transmission size.
   * @param maxSizeLimit the maximum transmission size.
   * @param maxLimit the maximum limit; ignored if negative.
   * @param onlyLimits whether the unbounded setup is to be used.
   * @param sticky whether this subscription is sticky.
   */
  public FlowLimits(
      boolean mainPressureControlEnabled,
      boolean subscriptionPressureControlEnabled,
      long firstBufferPressureOffset,
      Long subscriptionPressureWindow,
      Long subscriptionPressureTimeout,
      boolean itemsequenceNotificationsWanted,
      long initialFlowFlags,
      long minSizeLimit,
      long maxSizeLimit,
      long maxLimit,
      boolean onlyLimits,
      boolean sticky) {

    // initial limits
    this.flags = initialFlowFlags;
    this.minSize = NumericUtils.toInt(minSizeLimit);
    this.maxSize = NumericUtils.toInt(maxSizeLimit);

    // A zero base time means main pressure control was disabled when these limits were built.
    this.baseTime = mainPressureControlEnabled ? Globals.getBaseTime() : 0;

    this.sticky = sticky;

    // the configured base time-out if any, otherwise the default one
    final long baseTimeoutMs =
      (Globals.settings.baseTimeout > 0) ? Globals.settings.baseTimeout :
        SubscriptionRegistry.config.defaultTimeout;

    // Three setups follow: subscription pressure (bounded, initial offset, no time-out), bounded
    // window from the requested time-out, and unbounded paged window.
    if (subscriptionPressureControlEnabled) {
      this.bounded = true;
      this.setOffset(firstBufferPressureOffset);

      final long globalWindowSize;
      // The window is the page size capped at the bounded maximum; a non-positive page size falls
      // back to that maximum, e.g. page 500 with maximum 200 gives 200.
      if (Globals.getPageSize() <= 0 ||
          Globals.getPageSize() > Globals.settings.maxBoundedWindow) {
        globalWindowSize = Globals.settings.maxBoundedWindow;
      }
      else {
        globalWindowSize = Globals.getPageSize();
      }
      this.windowSize = globalWindowSize;

      // the page count is meaningless in this case
      this.pageCount = -1;

      // A missing or non-positive request leaves the limit at zero; larger requests are capped at
      // the bounded maximum.
      if (subscriptionPressureWindow == null ||
          subscriptionPressureWindow <= 0) {
        this.limit = 0;
      }
      else if (subscriptionPressureWindow > Globals.settings.maxBoundedWindow) {
        this.limit = Globals.settings.maxBoundedWindow;
      }
      else {
        this.limit = subscriptionPressureWindow;
      }
      this.timeout = -1;

    }
    else {
      long windowSize;
      int newPageCount;

      if (!onlyLimits) {
        this.bounded = true;

        this.offset = 0;

        // The minimum is tested first, so any request at or below it yields the minimum; e.g. with
        // minimum 100 and maximum 1000, 50 gives 100 and 5000 gives 1000, or stays 5000 when
        // item-sequence notifications are wanted.
        if (subscriptionPressureTimeout == null ||
            subscriptionPressureTimeout <= 0) {
          windowSize = Globals.settings.defaultWindow;
        }
        else if (subscriptionPressureTimeout <= Globals.settings.minWindow) {
          windowSize = Globals.settings.minWindow;
        }
        else if (subscriptionPressureTimeout >= Globals.settings.maxWindow &&
            !itemsequenceNotificationsWanted) {
          windowSize = Globals.settings.maxWindow;
        }
        else {
          windowSize = subscriptionPressureTimeout;
        }

        // a non-negative maximum limit can only shrink the window
        if (maxLimit >= 0 && maxLimit <= windowSize) {
          // E.g. window 1000 with maximum limit 300 gives 300; a maximum limit of 1500 leaves
          // 1000.
          windowSize = maxLimit;
        }

        final long globalWindowSize;
        // The window becomes the smaller of the computed window and a positive page size, while
        // the limit keeps the unpaged value.
        if (Globals.getPageSize() <= 0) {
          globalWindowSize = windowSize;
        }
        else if (Globals.getPageSize() > windowSize) {
          globalWindowSize = windowSize;
        }
        else {
          globalWindowSize = Globals.getPageSize();
        }

        this.windowSize = globalWindowSize;
        this.pageCount = -1;
        this.limit = windowSize;
      }
      else {
        this.bounded = false;

        this.offset = 0;

        // Same clamping as the bounded branch, but with no maximum-limit shrink, so the window may
        // exceed the maximum limit.
        if (subscriptionPressureTimeout == null ||
            subscriptionPressureTimeout <= 0) {
          this.windowSize = Globals.settings.defaultWindow;
        }
        else if (subscriptionPressureTimeout <= Globals.settings.minWindow) {
          this.windowSize = Globals.settings.minWindow;
        }
        else if (subscriptionPressureTimeout >= Globals.settings.maxWindow &&
            !itemsequenceNotificationsWanted) {
          this.windowSize = Globals.settings.maxWindow;
        }
        else {
          this.windowSize = subscriptionPressureTimeout;
        }

        // number of pages needed to cover the window, rounded up
        if (Globals.getPageSize() <= 0) {
          newPageCount = 1;
        }
        else {
          // Ceiling division, e.g. window 2500 with page 1000 gives 3 pages and window 2000 gives
          // 2.
          if (this.windowSize % Globals.getPageSize() > 0) {
            newPageCount = (int) (this.windowSize / Globals.getPageSize()) + 1;
          }
          else {
            newPageCount = (int) (this.windowSize / Globals.getPageSize());
          }
        }

        assert newPageCount >= 1;
        // A negative maximum limit becomes -1; any value at or below the minimum window is raised
        // to it.
        if (maxLimit < 0) {
          this.limit = -1;
        }
        else if (maxLimit <= Globals.settings.minWindow){    
          this.limit = Globals.settings.minWindow;
        }
        else {
          this.limit = maxLimit;
        }
        this.pageCount = newPageCount;
      }

      if (subscriptionPressureWindow == null ||
          subscriptionPressureWindow <= 0) {
        this.timeout = -1;
      }
      else {
        // E.g. a requested window of 2000 with a base time-out of 500 gives a time-out of 2500.
        this.timeout = subscriptionPressureWindow + baseTimeoutMs;
      }

    }
  }

  // ACCESSOR METHODS
  
  /**
   * Sets the offset, kept between zero and the configured maximum.
   */
  public void setOffset(long offset) {
    // Negative values become zero and values at or above the configured maximum become that
    // maximum.
    if (offset < 0) {
      this.offset = 0;
    }
    else if (offset >= Globals.settings.maxOffset) {
      this.offset = Globals.settings.maxOffset;
    }
    else {
      this.offset = offset;
    }
  }
  
  /**
   * Sets the window size.
   */
  public void setWindowSize(long windowSize) {
    this.windowSize = windowSize;
  }
  
  /**
   * Returns whether the flow flags report expiration.
   */
  public boolean isExpired() {
    return NumericUtils.isExpired(flags)
        ;
  }
  
  /**
   * Returns whether this subscription is sticky.
   */
  public boolean isSticky() {
    return sticky;
  }
}
