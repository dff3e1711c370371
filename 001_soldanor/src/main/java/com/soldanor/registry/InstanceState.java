package com.soldanor.registry;

import java.util.ArrayList;

/** The registry's record of one singleton class: its instance and the stage of its making. */
final class InstanceState {
    final ConnectionContext context;
    /** The thread making the instance, or null. */
    Thread owner;
    /** Names the attempt that makes the instance, for tracing. */
    String label;
    InstanceStatus status = InstanceStatus.empty;
    /** Nesting of the owner's requests for the instance while it is being made. */
    int depth;
    /** The requests made by the constructor, served when the instance is partial. */
    ArrayList<PendingRequest> pending;
    Rethrowable failure;
    SingletonHolder instance;
    /** When the record last changed. */
    long lastChange;

    InstanceState(ConnectionContext context) {
        this.context = context;
    }

    /** Notes a change of the record. */
    void refresh() {
        lastChange = System.nanoTime();
    }
}
