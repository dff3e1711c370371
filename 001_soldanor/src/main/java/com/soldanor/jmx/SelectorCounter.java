/*
 * Probe whose value is read anew on each call from the selector count of the SelectorPool given at
 * construction, returned as a long.
 */
package com.soldanor.jmx;

import com.soldanor.metrics.Probe;
import com.soldanor.net.nio.selector.SelectorPool;

/** Probe reading the selectors of a selector pool. */
class SelectorCounter extends Probe {
    final Load load;
    final SelectorPool source;

    SelectorCounter(Load load, SelectorPool source) {
        this.load = load;
        this.source = source;
    }

    @Override
    public long value() {
        return source.getSelectorCount();
    }
}
