package com.soldanor.map;

import com.soldanor.init.Counter;
import com.soldanor.interfaces.metadata.ItemsException;
import com.soldanor.interfaces.metadata.MetadataProvider;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.interfaces.metadata.SchemaException;

/**
 * What the metadata provider of a session's adapter set says of the tables the session asks for:
 * the items of a group, the fields of a schema, and what the session may do with an item. The
 * modes and the limits of updates and of frequency are the provider's (its defaults: any mode,
 * no limits); every item may be used with any selector.
 */
public class ClientSettings {

    private static volatile Counter[] counters;

    private final MetadataProvider provider;
    private final String sessionId;

    public ClientSettings(MetadataProvider provider, String sessionId) {
        this.provider = provider;
        this.sessionId = sessionId;
    }

    /** The counters to step on forced unsubscriptions, or null where none are kept. */
    public static Counter[] getCounters() {
        return counters;
    }

    public static void setCounters(Counter[] values) {
        counters = values;
    }

    /** Tells the metadata provider of a new session of the user, with what is known of its client. */
    public void apply(String user, String sessionId, java.util.Map clientContext)
            throws com.soldanor.interfaces.metadata.CreditsException, com.soldanor.interfaces.metadata.NotificationException {
        provider.notifyNewSession(user, sessionId, clientContext);
    }

    public String getSessionId() {
        return sessionId;
    }

    /** The item names of a group, for a table fed by the named data adapter. */
    public String[] getItems(String user, String itemExpr, String group, String dataAdapter) throws ItemsException {
        return provider.getItems(user, sessionId, group);
    }

    /** The field names of a schema, for the items of a group. */
    public String[] getFields(String user, String itemExpr, String group, String dataAdapter, String schema)
            throws ItemsException, SchemaException {
        return provider.getSchema(user, sessionId, group, schema);
    }

    /** Whether the user may subscribe the item in the mode, as the metadata provider says. */
    public boolean canSubscribe(String user, String item, String dataAdapter, Mode mode) {
        return provider.isModeAllowed(user, item, mode);
    }

    public boolean canUseDataKey(String user, String item, String dataAdapter, String dataKey) {
        return true;
    }

    /** Whether the data adapter offers a snapshot of the item. */
    public boolean isSnapshotAvailable(String user, String item, String dataAdapter) {
        return ProviderRegistry.getInstance().getBinding(ClientContext.of(dataAdapter)).isSnapshotAvailable(item);
    }

    /** The most updates of the item the session may have buffered; 0 for no limit. */
    public int getMaxUpdates(String user, String item, String dataAdapter) {
        return provider.getAllowedBufferSize(user, item);
    }

    /** The highest frequency (updates a second) of the item for the session; 0 for no limit. */
    public double getMaxFrequency(String user, String item, String dataAdapter) {
        return provider.getAllowedMaxItemFrequency(user, item);
    }
}
