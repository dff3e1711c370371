package com.soldanor.map;

import com.soldanor.interfaces.metadata.Mode;

/**
 * The signatures of the methods a metadata provider may add to the MetadataProvider interface,
 * each marked with its dispatch policy (the questions ClientSettings asks of a session's tables).
 */
interface ProviderMethods {

    @Dispatch(policy = DispatchPolicy.CAN_SUBSCRIBE)
    boolean canSubscribe(String user, String item, String dataAdapter, Mode mode);

    @Dispatch(policy = DispatchPolicy.MAX_UPDATES)
    int getMaxUpdates(String user, String item, String dataAdapter);

    @Dispatch(policy = DispatchPolicy.MAX_FREQUENCY)
    double getMaxFrequency(String user, String item, String dataAdapter);
}
