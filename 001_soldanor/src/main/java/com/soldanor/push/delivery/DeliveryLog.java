package com.soldanor.push.delivery;

import com.soldanor.init.Logger2;

/** The log of the delivery of updates. */
final class DeliveryLog {

    static final Logger2 logger = Logger2.getLogger(DeliveryLog.class.getName());

    private DeliveryLog() {
    }
}
