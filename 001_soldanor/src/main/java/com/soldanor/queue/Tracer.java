package com.soldanor.queue;

/**
 * The trace mark of the queues: the label last marked (never null, empty at first).
 */
final class Tracer
{
    private static volatile String flag = "";

    private Tracer()
    {
    }

    static String getFlag()
    {
        return flag;
    }

    static void mark(final String label)
    {
        if (label != null)
        {
            flag = label;
        }
    }
}
