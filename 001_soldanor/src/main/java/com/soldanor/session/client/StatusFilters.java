package com.soldanor.session.client;

import com.soldanor.scheduling.DefaultStatuses;
import com.soldanor.scheduling.StateFilter;
import com.soldanor.scheduling.StreamSubscription;
import com.soldanor.subscriptions.StreamState;

/**
 * Catalog of {@link StateFilter} objects built on {@link StreamState} values,
 * plus tests on the phase of a {@link StreamSubscription}.
 */
public class StatusFilters extends DefaultStatuses {

  public static final StateFilter ACTIVE_STATUS    = new StateFilter( StreamState.ACTIVE_STATUS );
  public static final StateFilter PENDING_STATUS   = new StateFilter( StreamState.PENDING_STATUS );
  public static final StateFilter DELAYED_STATUS   = new StateFilter( StreamState.DELAYED_STATUS );
  public static final StateFilter BLOCKED_STATUS   = new StateFilter( StreamState.BLOCKED_STATUS );
  public static final StateFilter HALTED_STATUS   = new StateFilter( StreamState.HALTED_STATUS );

  /** Kinds of request on a subscription of the registry: run at once (untraced), and refusals. */
  public static final StateFilter IMMEDIATE = new StateFilter( StreamState.IMMEDIATE );
  public static final StateFilter NOT_FOUND = new StateFilter( StreamState.NOT_FOUND );
  public static final StateFilter CREATION_REFUSED = new StateFilter( StreamState.CREATION_REFUSED );
  public static final StateFilter REFRESH_PENDING = new StateFilter( StreamState.REFRESH_PENDING );

  /** Flag of a status that a batch may leave out unless it is forced. */
  public static final int SKIPPABLE = 1;

  /** Return true if the phase is one of the following: <br> - {@link StreamState#ACTIVE_STATE} <br>- {@link StreamState#ACTIVE_STATUS} <br>- {@link StreamState#PENDING_STATUS} <br>- {@link StreamState#DELAYED_STATUS}
  */
  public static boolean isActive( StreamSubscription status ) {
      return ( status.state.phase == StreamState.ACTIVE_STATE ||
              status.state.phase == StreamState.ACTIVE_STATUS    ||
              status.state.phase == StreamState.PENDING_STATUS ||
              status.state.phase == StreamState.DELAYED_STATUS
              );
  }

  /**
   * Return false if the phase is one of the following: <br> - {@link StreamState#ACTIVE_STATUS} <br> - {@link StreamState#PENDING_STATUS}.
  */
  public static boolean isNotTerminal( StreamSubscription status ){
      return !( status.state.phase == StreamState.ACTIVE_STATUS
              ||
              status.state.phase == StreamState.PENDING_STATUS );
  }
}
