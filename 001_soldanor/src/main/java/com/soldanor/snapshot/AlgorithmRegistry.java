package com.soldanor.snapshot;

import com.soldanor.delivery.snapshot.DiffMatchPatchAlgorithm;
import com.soldanor.interfaces.data.DiffAlgorithm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps each ordered list of diff algorithms (no repeats) to a shared AlgorithmKind, as FlagTable
 * does for sets of DiffKind, and maps each algorithm to its implementation.
 */
final class AlgorithmRegistry {

    private AlgorithmRegistry() {  // external creation prohibited
    }

    /** Every ordered list, then a null sentinel. */
    private static final AlgorithmKind[] table;

    private static final int sentinelIndex;

    private static final Map<List<DiffAlgorithm>, AlgorithmKind> byList = new HashMap<>();

    /** No algorithm: fields that declare nothing are sent whole. */
    private static final AlgorithmKind defaultKind;

    /** All the algorithms, in declaration order. */
    private static final AlgorithmKind allKind;

    static {
        List<List<DiffAlgorithm>> lists = new ArrayList<>();
        buildLists(new ArrayList<>(), Arrays.asList(DiffAlgorithm.values()), lists);
        table = new AlgorithmKind[lists.size() + 1];
        for (int i = 0; i < lists.size(); i++) {
            List<DiffAlgorithm> list = lists.get(i);
            table[i] = new AlgorithmKind(i, list.toArray(new DiffAlgorithm[0]));
            byList.put(list, table[i]);
        }
        sentinelIndex = lists.size();
        table[sentinelIndex] = null;  // sentinel
        defaultKind = byList.get(new ArrayList<DiffAlgorithm>());
        allKind = byList.get(Arrays.asList(DiffAlgorithm.values()));
    }

    /** Adds the prefix and every extension of it by the unused algorithms. */
    private static void buildLists(List<DiffAlgorithm> prefix, List<DiffAlgorithm> all, List<List<DiffAlgorithm>> out) {
        out.add(new ArrayList<>(prefix));
        for (DiffAlgorithm a : all) {
            if (!prefix.contains(a)) {
                prefix.add(a);
                buildLists(prefix, all, out);
                prefix.remove(prefix.size() - 1);
            }
        }
    }

    static AlgorithmKind[] getTable() {
        return table;
    }

    static int getSentinelIndex() {
        return sentinelIndex;
    }

    /** The kind of the given list; nulls and repeats are ignored, so {A, A} is {A}. */
    static AlgorithmKind find(DiffAlgorithm[] algorithms) {
        List<DiffAlgorithm> list = new ArrayList<>();
        for (DiffAlgorithm a : algorithms) {
            if (a != null && !list.contains(a)) {
                list.add(a);
            }
        }
        return byList.get(list);
    }

    static AlgorithmKind getDefault() {
        return defaultKind;
    }

    static AlgorithmKind getAlgorithms() {
        return allKind;
    }

    /** The implementation that computes the diffs of an algorithm. */
    static com.soldanor.data.fields.DiffAlgorithm implementationOf(DiffAlgorithm algorithm) {
        switch (algorithm) {
        case DIFF_MATCH_PATCH:
            return DiffMatchPatchAlgorithm.getInstance();
        default:
            throw new IllegalArgumentException(String.valueOf(algorithm));
        }
    }
}
