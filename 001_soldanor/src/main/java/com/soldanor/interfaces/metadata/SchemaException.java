package com.soldanor.interfaces.metadata;

/** Thrown when a field schema cannot be resolved into field names. */
public class SchemaException extends MetadataException {

    public SchemaException(String message) {
        super(message);
    }
}
