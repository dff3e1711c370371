package com.soldanor.transport.scheduling;

import com.soldanor.scheduling.StateFilter;
import com.soldanor.scheduling.StreamSubscription;
import com.soldanor.subscriptions.ClientRequest;

/** The result of a poll of a session, as its request handler receives it. */
public class TaskResult extends StreamSubscription {

    /** The code the result carries to the client. */
    public final ClientRequest code;

    private final int flags;

    public TaskResult(StateFilter state, ClientRequest code, int flags) {
        super(state);
        this.code = code;
        this.flags = flags;
    }

    /** Whether the result carries the given flag (a bit of StatusFilters). */
    public boolean hasFlag(int flag) {
        return (this.flags & flag) != 0;
    }
}
