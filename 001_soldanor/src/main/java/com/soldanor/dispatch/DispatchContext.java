package com.soldanor.dispatch;

import com.soldanor.encoding.MessageSender;
import com.soldanor.message.Dealer;
import com.soldanor.subscriptions.ErrorCodes;

/**
 * The sender on which a queue replays the calls its slots recorded: the encoding's
 * {@link MessageSender}, unordered and not a snapshot.
 */
class DispatchContext extends MessageSender {

    DispatchContext(Dealer gen) {
        super(gen, false, false);
    }

    void send(ErrorCodes request, String text) {
        onMessage(request, text);
    }
}
