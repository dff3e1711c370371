package com.soldanor.core.logging;

/**
 * What a {@link Logger2} gives for a metric by {@link Logger2#getCounter(String)}: the entries logged under
 * the metric's name.
 */
public interface Counter {
    /** The name of the metric. */
    String getName();
}
