package com.soldanor.snapshot;

/** One combination of DiffKind flags: its slot in FlagTable, its bit mask and its kinds. */
final class ModeKind {
    private final int index;
    private final int mask;
    private final DiffKind[] kinds;
    private final Object tag;

    ModeKind(int index, int mask, DiffKind[] kinds, Object tag) {
        this.index = index;
        this.mask = mask;
        this.kinds = kinds;
        this.tag = tag;
    }

    static int indexOf(ModeKind mode) {
        return mode.index;
    }

    /** The mask identifies the combination: two slots with the same mask hold the same kinds. */
    static int keyOf(ModeKind mode) {
        return mode.mask;
    }

    static DiffKind[] diffKindsOf(ModeKind mode) {
        return mode.kinds;
    }

    @Override
    public String toString() {
        return java.util.Arrays.toString(kinds);
    }
}
