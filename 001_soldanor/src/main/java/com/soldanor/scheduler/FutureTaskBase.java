package com.soldanor.scheduler;

import java.util.concurrent.Callable;

/**
 * The {@link Callable} form of a {@link TimedTask}: a call runs the task as a run does (telling the
 * pool thread running it, if any) and gives the result that {@link #compute()} gave.
 */
public abstract class FutureTaskBase<V> extends TimedTask implements Callable<V> {
    private V result;

    public FutureTaskBase(boolean compensable) {
        super(compensable);
    }

    /** The work of the task, giving its result. */
    protected abstract V compute();

    @Override
    public final void execute() {
        result = compute();
    }

    @Override
    public V call() {
        run();
        V r = result;
        result = null;
        return r;
    }
}
