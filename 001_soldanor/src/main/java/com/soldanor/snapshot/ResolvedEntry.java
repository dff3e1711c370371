package com.soldanor.snapshot;

import com.soldanor.data.fields.DiffAlgorithm;

/**
 * The metadata of a field: its declared content kinds and its ordered diff algorithms. Entries
 * are shared among all the fields with the same declarations.
 */
public final class ResolvedEntry {
    private final ModeKind mode;
    private final AlgorithmKind algorithm;
    private final Object tag;
    private DiffAlgorithm[] implementations;

    ResolvedEntry(ModeKind mode, AlgorithmKind algorithm, Object tag) {
        this.mode = mode;
        this.algorithm = algorithm;
        this.tag = tag;
    }

    static ModeKind modeOf(ResolvedEntry entry) {
        return entry.mode;
    }

    static AlgorithmKind algorithmOf(ResolvedEntry entry) {
        return entry.algorithm;
    }

    /** The tag that the field was declared with, or null. */
    public Object getTag() {
        return tag;
    }

    /** Whether both the kinds and the algorithms of the field are settled. */
    public boolean isComplete() {
        return mode != null && algorithm != null;
    }

    /** The implementations of the field's diff algorithms, in the declared order. */
    public DiffAlgorithm[] getAlgorithms() {
        DiffAlgorithm[] result = implementations;
        if (result == null) {
            com.soldanor.interfaces.data.DiffAlgorithm[] declared =
                    algorithm == null ? new com.soldanor.interfaces.data.DiffAlgorithm[0] : AlgorithmKind.algorithmsOf(algorithm);
            result = new DiffAlgorithm[declared.length];
            for (int i = 0; i < declared.length; i++) {
                result[i] = AlgorithmRegistry.implementationOf(declared[i]);
            }
            implementations = result;
        }
        return result;
    }

    /** The content kinds declared for the field. */
    public DiffKind[] getKinds() {
        return mode == null ? new DiffKind[0] : ModeKind.diffKindsOf(mode);
    }

    @Override
    public String toString() {
        return mode + "/" + algorithm;
    }
}
