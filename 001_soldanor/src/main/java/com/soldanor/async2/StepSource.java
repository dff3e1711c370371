package com.soldanor.async2;

/**
 * The steps of a task dispatched through a {@link TaskGroup}.
 */
public interface StepSource {
    /**
     * Runs a step.
     *
     * @param index the index of the step, from 0
     * @param ctx the context of the dispatch
     * @return true to go on with the next step, false to stop
     */
    boolean step(int index, TaskContext ctx) throws Exception;
}
