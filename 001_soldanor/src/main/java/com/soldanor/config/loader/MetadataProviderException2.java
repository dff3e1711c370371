package com.soldanor.config.loader;

import com.soldanor.interfaces.metadata.MetadataProviderException;

/** Thrown while a metadata provider's class is checked on loading (its methods do not fit the interface). */
public class MetadataProviderException2 extends MetadataProviderException {

    public MetadataProviderException2(String message) {
        super(message);
    }
}
