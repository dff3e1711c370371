package com.soldanor.snapshot;

import com.soldanor.interfaces.data.DiffAlgorithm;

/** One ordered list of diff algorithms, as a field may declare it, and its slot in AlgorithmRegistry. */
final class AlgorithmKind {
    private final int index;
    private final DiffAlgorithm[] algorithms;

    AlgorithmKind(int index, DiffAlgorithm[] algorithms) {
        this.index = index;
        this.algorithms = algorithms;
    }

    static int indexOf(AlgorithmKind kind) {
        return kind.index;
    }

    /** Each ordered list has one slot, so the slot identifies the list. */
    static int keyOf(AlgorithmKind kind) {
        return kind.index;
    }

    static DiffAlgorithm[] algorithmsOf(AlgorithmKind kind) {
        return kind.algorithms.clone();
    }

    @Override
    public String toString() {
        return java.util.Arrays.toString(algorithms);
    }
}
