package com.soldanor.mpn;

/** The kinds of the mobile push notification (MPN) requests: device and push-subscription requests. */

public enum RequestType {
    RegisterDevice,
    ActivateSubscription,
    ModifySubscription,
    DeactivateSubscriptions,
    ResetBadge,
    LookupSubscription,
    SuspendDevice,
    IncrementBadge,
    MarkAsTriggered
}
