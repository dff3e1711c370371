package com.soldanor.async2;

import java.util.function.Consumer;

/**
 * Arms a timer for a {@link TimerCallback}.
 */
public interface ProcessorCallback extends Consumer<TimerCallback> {
    @Override
    void accept(TimerCallback callback);
}
