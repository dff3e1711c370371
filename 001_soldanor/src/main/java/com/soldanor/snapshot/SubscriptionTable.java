/*
 * Caches per item name a ResolvedEntry pairing a mode kind with an algorithm kind, always taken
 * from a static grid built for every combination, so items share entries instead of allocating
 * them. resolveMetadata and resolveDiff each fill in one half of an item's entry on first sight,
 * keep a half already set, and return the stored choice only when it differs from the caller's.
 * getOrCreate completes any missing half with the root mode or default algorithm. Every change
 * goes through ConcurrentHashMap.compute, so each item's entry is updated atomically.
 */
package com.soldanor.snapshot;

import com.soldanor.interfaces.data.DiffAlgorithm;
import com.soldanor.registry.SingletonHolder;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

public class SubscriptionTable implements ItemTable {
    public static final ItemType defaultType = SingletonHolder.getInstance(ItemType.class);

    public static DiffAlgorithm[] diffAlgorithms = new DiffAlgorithm[0];
    public static DiffKind[] metadataArray = new DiffKind[0];

    private final ConcurrentHashMap<String, ResolvedEntry> itemsByName = new ConcurrentHashMap<>();

    private static final ResolvedEntry[][] entries;

    static {
        // Each cell holds the mode and algorithm found at the same positions in FlagTable's and
        // AlgorithmRegistry's tables.
        entries = new ResolvedEntry[FlagTable.getTable().length][AlgorithmRegistry.getTable().length];
        for (int m = 0; m < entries.length; ++m) {
            ModeKind mode = FlagTable.getTable()[m];
            ResolvedEntry[] row = entries[m];
            for (int a = 0; a < row.length; ++a) {
                AlgorithmKind algo = AlgorithmRegistry.getTable()[a];
                row[a] = new ResolvedEntry(mode, algo, null);
            }
        }
    }

    private static <T> T[] concat(T[] first, T[] second) {
        T[] r = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, r, first.length, second.length);
        return r;
    }

    private static ResolvedEntry lookup(ModeKind mode, AlgorithmKind algo) {
        // A null mode or algorithm maps to the sentinel index of its table, which is how an entry
        // with one half unset is stored.
        int m = (mode != null) ? ModeKind.indexOf(mode) : FlagTable.getSentinelIndex();
        int a = (algo != null) ? AlgorithmKind.indexOf(algo) : AlgorithmRegistry.getSentinelIndex();
        return entries[m][a];
    }

    public DiffKind[] resolveMetadata(String item, DiffKind[] diffs) {
        final ModeKind m = FlagTable.find(diffs);
        final ResolvedEntry entry = this.itemsByName.compute(item, (name, oldEntry) -> {
            // A new item gets the caller's mode with no algorithm; an entry whose mode is unset
            // keeps its algorithm and takes the caller's mode; otherwise the first stored mode
            // wins.
            if (oldEntry == null) return lookup(m, null);
            if (ResolvedEntry.modeOf(oldEntry) == null) return lookup(m, ResolvedEntry.algorithmOf(oldEntry));
            return oldEntry;
        });
        assert entry != null;
        assert ResolvedEntry.modeOf(entry) != null;

        // If a call with mode A stored A, a later call with mode B gets A's diff kinds back to use
        // instead; null means the caller's mode stands.
        if (ModeKind.keyOf(ResolvedEntry.modeOf(entry)) != ModeKind.keyOf(m))
            return ModeKind.diffKindsOf(ResolvedEntry.modeOf(entry));
        return null;
    }

    public DiffAlgorithm[] resolveDiff(String item, DiffAlgorithm[] algos) {
        final AlgorithmKind algo = AlgorithmRegistry.find(algos);
        final ResolvedEntry entry = this.itemsByName.compute(item, (name, oldEntry) -> {
            if (oldEntry == null) return lookup(null, algo);
            if (ResolvedEntry.algorithmOf(oldEntry) == null) return lookup(ResolvedEntry.modeOf(oldEntry), algo);
            return oldEntry;
        });
        assert entry != null;
        assert ResolvedEntry.algorithmOf(entry) != null;

        // Same rule for algorithms: a stored algorithm differing from the caller's is returned,
        // otherwise null.
        if (AlgorithmKind.keyOf(ResolvedEntry.algorithmOf(entry)) != AlgorithmKind.keyOf(algo))
            return AlgorithmKind.algorithmsOf(ResolvedEntry.algorithmOf(entry));
        return null;
    }

    public ResolvedEntry getOrCreate(String name) {
        ResolvedEntry entry = this.itemsByName.get(name);
        // Reads without compute when the entry already has both halves.
        if (entry != null && entry.isComplete()) return entry;

        entry = this.itemsByName.compute(name, (itemName, oldEntry) -> {
            if (oldEntry == null) return lookup(FlagTable.getRoot(), AlgorithmRegistry.getDefault());
            if (oldEntry.isComplete()) return oldEntry;

            if (ResolvedEntry.modeOf(oldEntry) == null) return lookup(FlagTable.getRoot(), ResolvedEntry.algorithmOf(oldEntry));
            if (ResolvedEntry.algorithmOf(oldEntry) == null) return lookup(ResolvedEntry.modeOf(oldEntry), AlgorithmRegistry.getDefault());
            // Reached only if an incomplete entry has both halves set; with assertions off it
            // falls back to root mode and default algorithm.
            assert (false);
            return lookup(FlagTable.getRoot(), AlgorithmRegistry.getDefault());
        });
        assert entry != null;
        assert entry.isComplete();

        return entry;
    }

    public ResolvedEntry find(String name) {
        return this.itemsByName.get(name);
    }

    /**
     * Declared after the grid's static block, so the grid is built before this subclass instance
     * is created.
     */
    public static final SubscriptionTable DEFAULT = new DiffAlgorithmSelector();
    
    static Object[] concatRaw(Object[] first, Object[] second) { return concat(first, second); }

    static ResolvedEntry entryFor(ModeKind mode, AlgorithmKind algorithm) { return lookup(mode, algorithm); }
}
