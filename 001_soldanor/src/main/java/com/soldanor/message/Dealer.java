package com.soldanor.message;

/**
 * Where a sender hands the lines it writes for a session, in the order written.
 */
public interface Dealer {

    void deal(String line);
}
