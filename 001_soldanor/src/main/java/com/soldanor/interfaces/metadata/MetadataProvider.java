package com.soldanor.interfaces.metadata;

import java.io.File;
import java.util.Map;

/**
 * The metadata provider of an adapter set: it starts with the parameters of its configuration
 * and turns the item group and the field schema a client sends into item and field names.
 */
public interface MetadataProvider {

    /** Starts the provider with its configured parameters and the folder of its configuration. */
    void init(Map params, File configDir) throws MetadataProviderException;

    /** The names of the items of a group. */
    String[] getItems(String user, String sessionID, String group) throws ItemsException;

    /** The names of the fields of a schema, for the items of a group. */
    String[] getSchema(String user, String sessionID, String group, String schema)
            throws ItemsException, SchemaException;

    /** Checks a user who opens a session; AccessException refuses the user. Default: any user. */
    default void notifyUser(String user, String password, Map httpHeaders) throws AccessException, CreditsException {
    }

    /** As {@link #notifyUser(String, String, Map)}, with the principal of the client's certificate. */
    default void notifyUser(String user, String password, Map httpHeaders, String clientPrincipal)
            throws AccessException, CreditsException {
        notifyUser(user, password, httpHeaders);
    }

    /** Told of a new session of a user, with its id and what is known of its client; may refuse it. */
    default void notifyNewSession(String user, String sessionID, Map clientContext)
            throws CreditsException, NotificationException {
    }

    /** Told that a session closed. */
    default void notifySessionClose(String sessionID) throws NotificationException {
    }

    /** Whether the provider is told of the tables of the user's sessions. */
    default boolean wantsTablesNotification(String user) {
        return false;
    }

    /** Told of new tables of a session; may refuse them. */
    default void notifyNewTables(String user, String sessionID, TableInfo[] tables)
            throws CreditsException, NotificationException {
    }

    /** Told that tables of a session closed. */
    default void notifyTablesClose(String sessionID, TableInfo[] tables) throws NotificationException {
    }

    /** Whether the user may subscribe the item in the mode. Default: any mode. */
    default boolean isModeAllowed(String user, String item, Mode mode) {
        return true;
    }

    /** Whether the item may be subscribed in the mode by some user. Default: any mode. */
    default boolean modeMayBeAllowed(String item, Mode mode) {
        return true;
    }

    /** The most updates a second of the item for the user (0: no limit). */
    default double getAllowedMaxItemFrequency(String user, String item) {
        return 0.0;
    }

    /** The largest buffer of the item's updates for the user (0: no limit). */
    default int getAllowedBufferSize(String user, String item) {
        return 0;
    }

    /** The most bandwidth (kbit/s) of the user's sessions (0: no limit). */
    default double getAllowedMaxBandwidth(String user) {
        return 0.0;
    }

    /** The length of the snapshot of the item in distinct mode (0: none). */
    default int getDistinctSnapshotLength(String item) {
        return 0;
    }

    /** The least frequency of the item's updates at the source (0: unknown). */
    default double getMinSourceFrequency(String item) {
        return 0.0;
    }
}
