package com.soldanor.net.listener;

/** Where a writer's output goes; told when the output is complete. */
public interface OutputTarget {

    /** All the output has been written. */
    void finish();
}
