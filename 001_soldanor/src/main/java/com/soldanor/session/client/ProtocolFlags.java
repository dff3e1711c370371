/*
 * Four boolean protocol flags; wrapOf and copy freeze their current values into a
 * ProtocolSnapshot.
 */
package com.soldanor.session.client;

public interface ProtocolFlags {
    boolean isPersistent();

    boolean isBuffered();

    boolean isCompressed();

    /** Whether the request is still open. */
    boolean isOpen();

    static ProtocolFlags wrapOf(ProtocolFlags value) {
        return new ProtocolSnapshot(value);
    }

    default ProtocolFlags copy() {
        return ProtocolFlags.wrapOf(this);
    }

}
