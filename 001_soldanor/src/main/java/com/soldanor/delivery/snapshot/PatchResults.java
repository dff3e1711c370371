package com.soldanor.delivery.snapshot;

import com.soldanor.data.fields.DiffAlgorithm;

/**
 * What is sent for a field: either its value, or a patch of its previous value together with
 * the algorithm the client must apply it with.
 */
public final class PatchResults
{
    private PatchResults()
    {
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
