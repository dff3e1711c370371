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
}
