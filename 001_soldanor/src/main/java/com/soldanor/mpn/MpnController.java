package com.soldanor.mpn;

/** The mobile push notification module, as the JMX server bean controls it. */
public interface MpnController {
    Integer getMaxDevices();

    void setMaxDevices(Integer maxDevices);
}
