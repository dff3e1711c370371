/*
 * Immutable copy of a ProtocolFlags, with each flag read once at construction.
 */
package com.soldanor.session.client;

import com.soldanor.init.Counter;
import com.soldanor.init.Flags;

class ProtocolSnapshot implements ProtocolFlags {

    private final boolean persistent;
    private final boolean buffered;
    private final boolean compressed;
    private final boolean open;

    public ProtocolSnapshot(ProtocolFlags flags) {

        boolean toggled = Flags.isToggled();
        this.persistent = flags.isPersistent();
        this.buffered = flags.isBuffered();
        this.compressed = flags.isCompressed();
        this.open = flags.isOpen();
        // When the shared Counter reads 0, the marker is set to the opposite of the toggle read at
        // the start, so toggled true gives marker false; any nonzero count leaves the marker as it
        // was.
        int count = Counter.get();
        if (count == 0) Flags.setMarker(!toggled);
    }

    @Override
    public boolean isPersistent() {
        return this.persistent;
    }

    @Override
    public boolean isBuffered() {
        return this.buffered;
    }

    @Override
    public boolean isCompressed() {
        return this.compressed;
    }

    @Override
    public boolean isOpen() {
        return this.open;
    }
}
