package com.soldanor.map;

/**
 * The methods of a metadata provider that are dispatched by reflection: each has an id (its slot
 * in the tables of MetadataMethodResolver), the name of the provider's method and its version.
 * The methods of ProviderMethods carry them in their @Dispatch marker.
 */
public enum DispatchPolicy {
    CAN_SUBSCRIBE(0, "canSubscribe", ProviderVersion.CURRENT_VERSION),
    MAX_UPDATES(1, "getMaxUpdates", ProviderVersion.CURRENT_VERSION),
    MAX_FREQUENCY(2, "getMaxFrequency", ProviderVersion.CURRENT_VERSION);

    private final int id;
    private final String methodName;
    private final ProviderVersion version;

    DispatchPolicy(int id, String methodName, ProviderVersion version) {
        this.id = id;
        this.methodName = methodName;
        this.version = version;
    }

    public static int getId(DispatchPolicy dp) {
        return dp.id;
    }

    public static String getMethodName(DispatchPolicy dp) {
        return dp.methodName;
    }

    public static ProviderVersion getVersion(DispatchPolicy dp) {
        return dp.version;
    }
}
