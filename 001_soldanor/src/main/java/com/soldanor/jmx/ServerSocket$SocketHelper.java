package com.soldanor.jmx;

import com.soldanor.listener.CloseReason;
import com.soldanor.metrics.KeyedCounter;

import java.util.Map;

/** Helper of a listening socket's MBean: counts the closes of the socket's connections by reason. */
class ServerSocket$SocketHelper {
    private final KeyedCounter closes = new KeyedCounter();
    private final ConnectionKeyProvider keys = new ConnectionKeyProvider(this);

    void onClose(CloseReason reason) {
        closes.increment(reason == null ? null : keys.getKey(reason));
    }

    /** The closes counted, by reason; those of no reason under the given key. */
    Map<String, Long> getCloses(String noReasonKey) {
        return closes.getStats(noReasonKey);
    }
}
