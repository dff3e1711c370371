package com.soldanor.interfaces.metadata;

import java.io.File;
import java.util.Map;

/** A base for metadata providers: init keeps nothing; subclasses resolve items and schemas. */
public abstract class MetadataProviderAdapter implements MetadataProvider {

    public void init(Map params, File configDir) throws MetadataProviderException {
    }
}
