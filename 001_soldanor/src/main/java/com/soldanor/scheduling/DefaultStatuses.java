/*
 * Extends the StreamStatuses catalog with three more shared state filters, for active, pending and
 * failed streams, each built once at class load.
 */
package com.soldanor.scheduling;

import com.soldanor.subscriptions.StreamState;

public class DefaultStatuses extends StreamStatuses {
    public static final StateFilter ACTIVE   = new StateFilter( StreamState.ACTIVE );
    public static final StateFilter PENDING  = new StateFilter( StreamState.PENDING );
    public static final StateFilter FAILED  = new StateFilter( StreamState.FAILED );

}
