package com.soldanor.encoding;

import com.soldanor.message.Dealer;

/**
 * Writes the lines of a listener's answers to its dealer. The tags that open the lines are
 * protocol tokens that the first commit does not hold; they stay empty.
 */
public abstract class BaseSender
{
    protected static final String dropTag = "";
    protected static final String messageTag = "";
    protected static final String forwardTag = "";

    private final Dealer dealer;

    protected BaseSender(Dealer dealer)
    {
        this.dealer = dealer;
    }

    /** Writes one line. */
    protected void send(String line)
    {
        dealer.deal(line);
    }

    /** Writes a line made of the tag alone. */
    protected void sendTag(String tag)
    {
        send(tag);
    }
}
