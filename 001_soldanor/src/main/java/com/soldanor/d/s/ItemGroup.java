package com.soldanor.d.s;

/**
 * A group of items as a client names it: either the group text of a request (a list or a range
 * of items) or the numeric id of a table.
 */
public final class ItemGroup {

    private final String spec;
    private final int id;

    public ItemGroup(String spec) {
        this.spec = spec;
        this.id = -1;
    }

    public ItemGroup(int id) {
        this.spec = null;
        this.id = id;
    }

    public String getSpec() {
        return spec;
    }

    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ItemGroup)) {
            return false;
        }
        ItemGroup g = (ItemGroup) o;
        return id == g.id && (spec == null ? g.spec == null : spec.equals(g.spec));
    }

    @Override
    public int hashCode() {
        return spec != null ? spec.hashCode() : id;
    }

    @Override
    public String toString() {
        return spec != null ? spec : String.valueOf(id);
    }
}
