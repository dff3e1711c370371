package com.soldanor.engine;

import com.soldanor.session2.ScheduledTimer;
import com.soldanor.util.buffer.MessageBuffer;

/** A message ready to be sent to a client, as a timer of its session makes it. */
public interface OutboundMessage extends ScheduledTimer {

    /** The bytes of the message. */
    MessageBuffer getContent();
}
