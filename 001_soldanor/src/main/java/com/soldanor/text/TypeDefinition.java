package com.soldanor.text;

/** How a header field is parsed: as a comma-separated list or not, case-sensitively or not. */
public class TypeDefinition {

    /** The definition of a field that the registry does not name. */
    static final TypeDefinition GENERIC = new TypeDefinition(true, false);

    public final boolean listValued;
    public final boolean caseSensitive;

    public TypeDefinition(boolean listValued, boolean caseSensitive) {
        this.listValued = listValued;
        this.caseSensitive = caseSensitive;
    }
}
