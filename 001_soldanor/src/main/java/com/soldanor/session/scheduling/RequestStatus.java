package com.soldanor.session.scheduling;

import com.soldanor.scheduling.StateFilter;

/**
 * The status under which a request acts on a subscription: its kind (a {@link StateFilter}),
 * who asked for it and a detail of the request.
 */
public class RequestStatus {

    /** Who asked for a request; told when the subscription it acted on is ready. */
    public interface Requester {
        String getName();

        void onItemReady(String itemName);
    }

    public final StateFilter filter;
    public final Requester requester;
    private final String detail;

    public RequestStatus(StateFilter filter, Requester requester, String detail) {
        this.filter = filter;
        this.requester = requester;
        this.detail = detail;
    }

    /** Whether the request is of the given kind. */
    public boolean is(StateFilter kind) {
        return filter == kind;
    }

    public String getDetail() {
        return detail;
    }
}
