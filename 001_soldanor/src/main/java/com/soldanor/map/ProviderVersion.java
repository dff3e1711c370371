package com.soldanor.map;

/**
 * How a method that a metadata provider may implement stands to the MetadataProvider interface:
 * a method the interface does not have, an older form (other arguments) of an interface method,
 * or an older form with the interface method's arguments and another return type.
 */
public enum ProviderVersion {
    CURRENT_VERSION,
    OLD_VERSION,
    OLD_VERSION_SAME_ARGS
}
