/*
 * Pairs a provider name with an optional set id, and the two factories choose whether the set is
 * present. Equality and hash combine both parts, and a null set equals only another null set.
 * toString renders set.name, or the bare name when standalone.
 */
package com.soldanor.server.adapters;

/** The name of a data provider: within an adapter set, or standalone (shared by sets). */
public final class DataAdapterId {

    private final AdapterSetId setId;

    private final String name;

    private DataAdapterId(AdapterSetId setId, String name) {
        this.setId = setId;
        this.name = name;
    }

    public static DataAdapterId inSet(AdapterSetId setId, String name) {
        return new DataAdapterId(setId, name);
    }

    public static DataAdapterId standalone(String name) {
        return new DataAdapterId(null, name);
    }

    /** The set, or null for a standalone provider. */
    public AdapterSetId getSetId() {
        return setId;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof DataAdapterId)) {
            return false;
        }
        DataAdapterId id = (DataAdapterId) other;
        return name.equals(id.name) && (setId == null ? id.setId == null : setId.equals(id.setId));
    }

    @Override
    public int hashCode() {
        // For example, a standalone id hashes to name.hashCode() times 31, and an id in a set adds
        // that set's hash.
        return name.hashCode() * 31 + (setId == null ? 0 : setId.hashCode());
    }

    @Override
    public String toString() {
        return setId == null ? name : setId + "." + name;
    }
}
