package com.soldanor.jmx;

import java.util.concurrent.Semaphore;

/** A data adapter monitored by JMX; its stop signal is released when the adapter has stopped. */
class DataAdapter {
    private final Semaphore stopSignal = new Semaphore(0);

    static Semaphore getStopSignal(DataAdapter adapter) {
        return adapter.stopSignal;
    }
}
