package com.soldanor.adapters.metadata;

import com.soldanor.interfaces.metadata.ItemsException;
import com.soldanor.interfaces.metadata.MetadataProviderAdapter;
import com.soldanor.interfaces.metadata.SchemaException;

/**
 * The default metadata provider: the item group and the field schema of a request are taken
 * literally, as lists of names separated by spaces.
 */
public class LiteralBasedProvider extends MetadataProviderAdapter {

    public LiteralBasedProvider() {
    }

    public String[] getItems(String user, String sessionID, String group) throws ItemsException {
        return split(group);
    }

    public String[] getSchema(String user, String sessionID, String group, String schema)
            throws ItemsException, SchemaException {
        return split(schema);
    }

    private static String[] split(String names) {
        String trimmed = names.trim();
        return trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
    }
}
