package com.soldanor.protocol;

import com.soldanor.init.Counter;

/** The registry of the counters that the connection filters count on. */
public class CounterRegistry {

    private static volatile Counter[] counters;

    /** The registered counters, or null while none are registered. */
    public static Counter[] counters() {
        return counters;
    }
}
