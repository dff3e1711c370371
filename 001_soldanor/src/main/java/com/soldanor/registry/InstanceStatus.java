package com.soldanor.registry;

/** The stages of the making of a registered singleton. */
enum InstanceStatus {
    /** Registered, not yet constructed. */
    empty,
    /** Its constructor is running. */
    started,
    /** Constructed; the requests it made while constructed are still to be served. */
    partial,
    /** Ready, or failed for good. */
    complete
}
