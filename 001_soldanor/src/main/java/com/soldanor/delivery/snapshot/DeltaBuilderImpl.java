package com.soldanor.delivery.snapshot;

/** Writes the operations of a patch in the form described by DeltaBuilder. */
class DeltaBuilderImpl implements DeltaBuilder {
    private final StringBuilder out;

    /** @param prefix text the patch is appended to, or null */
    DeltaBuilderImpl(Object prefix) {
        out = new StringBuilder(prefix == null ? "" : prefix.toString());
    }

    @Override
    public void retain(int count) {
        out.append(count).append('=');
    }

    @Override
    public void insert(String text) {
        out.append(text.length()).append('+').append(text);
    }

    @Override
    public void delete(int count) {
        out.append(count).append('-');
    }

    @Override
    public String build() {
        return out.toString();
    }
}
