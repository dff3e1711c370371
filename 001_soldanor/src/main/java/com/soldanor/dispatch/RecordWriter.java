package com.soldanor.dispatch;

import com.soldanor.message.Dealer;

/**
 * Writes records to a dealer, one line each: a record is begun with its tag, its fields are
 * added one by one after a comma, and it is handed to the dealer when the next record begins.
 * The tags that open the records are protocol tokens that the first commit does not hold;
 * they stay empty.
 */
public abstract class RecordWriter {

    protected static final String REQUEST_RECORD = "";
    protected static final String STATUS_RECORD = "";
    protected static final String PLAIN_RECORD = "";

    private final Dealer dealer;

    private StringBuilder record;

    protected RecordWriter(Dealer dealer) {
        this.dealer = dealer;
    }

    /** Hands the record being written to the dealer, if any, and begins a new one. */
    protected void beginRecord(String tag) {
        if (this.record != null)
            this.dealer.deal(this.record.toString());
        this.record = new StringBuilder(tag);
    }

    /** Adds a field to the record being written. */
    protected void addField(String value) {
        this.record.append(',').append(value);
    }
}
