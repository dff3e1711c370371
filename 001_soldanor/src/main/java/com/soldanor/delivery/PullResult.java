package com.soldanor.delivery;

import com.soldanor.dispatch.UpdateKind;
import com.soldanor.snapshot.RecordBase;

import java.util.ArrayList;
import java.util.List;

/**
 * What one pull of a subscription gives: the records to send (target), what kind of event they
 * make, and how many records were counted as sent early or skipped meanwhile.
 */
public class PullResult {

    /** The records to send, in order. */
    public final List<RecordBase> target = new ArrayList<>();

    private UpdateKind kind;
    private int early;
    private int skipped;

    public void setKind(UpdateKind kind) {
        this.kind = kind;
    }

    /** The kind of event, or null for plain updates. */
    public UpdateKind getKind() {
        return kind;
    }

    public void addEarly(int count) {
        early += count;
    }

    public void addSkipped(int count) {
        skipped += count;
    }

    public int getEarly() {
        return early;
    }

    public int getSkipped() {
        return skipped;
    }
}
