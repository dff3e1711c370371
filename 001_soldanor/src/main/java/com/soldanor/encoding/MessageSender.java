/*
 * Turns channel events into comma-separated text lines sent through BaseSender's send and sendTag.
 * These lines cover drops, messages with error codes, forwarded messages with sequences, and flags
 * mapped to an error code. Message text is escaped with Escaper before sending. isDone reports the
 * snapshot flag, isReady answers true, and open, error and close events are ignored.
 */
package com.soldanor.encoding;

import com.soldanor.data.store.FieldValue;
import com.soldanor.core.util.Escaper;
import com.soldanor.init.Counter;
import com.soldanor.message.Dealer;
import com.soldanor.session.listener.ChannelListener;
import com.soldanor.session.client.ClientContext;
import com.soldanor.subscriptions.ErrorCodes;

public class MessageSender extends BaseSender implements ChannelListener
{
    private final boolean ordered;
    private final boolean snapshot;

    public MessageSender(Dealer dealer, boolean ordered, boolean snapshot)
    {
        super(dealer);
        this.ordered = ordered;
        this.snapshot = snapshot;
    }

    @Override
    public void onOpen(ClientContext clientContext)
    {
    }

    @Override
    public void onError(FieldValue fieldValue, String string)
    {
    }

    @Override
    public boolean isReady()
    {
        return true;
    }

    @Override
    public boolean isDone()
    {
        return this.snapshot;
    }

    @Override
    public void onDrop(String description)
    {
        Counter[] initflags = TaskBatch.getInitFlags();
        if (description != null) {
            // With a description, the drop tag and the description go out together; with null,
            // only the bare tag is sent.
            send(dropTag + "," + description);
            if (initflags != null) {
                return;
            }
        }
        sendTag(dropTag);
    }

    @Override
    public void onClose()
    {
    }

    @Override
    public void onMessage(ErrorCodes errorCode, String message)
    {
        send(messageTag + "," + errorCode.code + "," + Escaper.escape(message));
    }

    @Override
    public void onForward(String sequence, ErrorCodes errorCode, String message)
    {
        Counter[] initflags = TaskBatch.getInitFlags();
        if (sequence != null) {
            // A sequence selects the forward line; a null sequence falls back to a plain message
            // line without it.
            send(forwardTag + "," + sequence + ","
                    + errorCode.code + "," + Escaper.escape(message));
            if (initflags != null) {
                return;
            }
        }
        onMessage(errorCode, message);
    }

    @Override
    public void onFlag(String sequence, boolean lost)
    {
        Counter[] initflags = TaskBatch.getInitFlags();
        ErrorCodes code;
        // LOST is chosen only for a lost flag on an ordered sender while the init flags exist.
        // Every other case uses DEFAULT, whose description becomes the message.
        if (lost && this.ordered) {
            code = ErrorCodes.LOST;
            if (initflags == null) {
                code = ErrorCodes.DEFAULT;
            }
        } else {
            code = ErrorCodes.DEFAULT;
        }
        onForward(sequence, code, code.description);
    }

}
