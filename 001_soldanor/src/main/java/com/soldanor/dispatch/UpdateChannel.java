package com.soldanor.dispatch;

import com.soldanor.events.UpdateEvent;

/** The channel toward the client that the updates of a sender are written to. */
public interface UpdateChannel {
    void write(UpdateEvent update);
}
