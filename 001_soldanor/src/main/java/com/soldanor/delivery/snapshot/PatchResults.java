package com.soldanor.delivery.snapshot;

import com.soldanor.data.fields.DiffAlgorithm;
import com.soldanor.data.report.Reporter;
import com.soldanor.h.subscription.Item;
import com.soldanor.session.client.ClientContext;
import com.soldanor.snapshot.RecordBase;

import java.util.ArrayList;
import java.util.List;

/**
 * What is sent for a field: either its value, or a patch of its previous value together with
 * the algorithm the client must apply it with.
 */
public final class PatchResults
{
    // The sending side of one item for one client: the records of a round, then written out.
    private final List<RecordBase> tracked= new ArrayList<>();
    private int flushed;

    private PatchResults()
    {
    }

    /** Takes a record to send in this round. */
    public void track(RecordBase record)
    {
        tracked.add(record);
    }

    /** The number of records taken in this round. */
    public int depth()
    {
        return tracked.size();
    }

    /** Writes the records taken and not yet written to the target, in order. */
    public void flush(List<RecordBase> target, Object schema)
    {
        target.addAll(tracked.subList(flushed, tracked.size()));
        flushed= tracked.size();
    }

    /** An update held back from this round: nothing is kept of it. */
    public void trackPending(PendingUpdate update)
    {
    }

    /** Closes the round: the records taken are forgotten. */
    public void endRound()
    {
        tracked.clear();
        flushed= 0;
    }

    static PatchResults create(Object itemId, int groupIndex, Item.Info info, ClientContext context, Reporter reporter)
    {
        return new PatchResults();
    }

    /** A field sent as a patch. */
    public static final class Patch implements DiffSource
    {
        private final String delta;
        private final DiffAlgorithm algorithm;

        Patch(String delta, DiffAlgorithm algorithm)
        {
            this.delta= delta;
            this.algorithm= algorithm;
        }

        /** The patch. */
        @Override
        public String getValue()
        {
            return delta;
        }

        public DiffAlgorithm getAlgorithm()
        {
            return algorithm;
        }

        @Override
        public String toString()
        {
            return algorithm + ":" + delta;
        }
    }

    static DiffSource fromDiff(String delta, DiffAlgorithm algorithm)
    {
        return new Patch(delta, algorithm);
    }

    /** The field is sent whole: the value itself. */
    static DiffSource fromValue(DiffSource value)
    {
        return value;
    }

    public static boolean isPatch(DiffSource sent)
    {
        return sent instanceof Patch;
    }
}
