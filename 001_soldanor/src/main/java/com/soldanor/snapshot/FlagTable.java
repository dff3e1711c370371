/*
 * Builds, at class load, a table of ModeKind nodes indexed by a bitmask of DiffKind flags, with
 * one node for each subset of flagged kinds, followed by a root node and a null sentinel. Lookups
 * OR the flags of a kind array to get their index. With only JSON flagged, index 0 holds the empty
 * subset and 1 holds {JSON}; root is at 2 and the sentinel at 3.
 */
package com.soldanor.snapshot;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

class FlagTable {

    static final boolean assertionsDisabled = ! SubscriptionTable.class.desiredAssertionStatus();



    /**
     * Kinds that map to 0 contribute nothing to any mask, so they never create or select a node.
     */
    private static final int flagBit(DiffKind kind) {
        switch (kind) {
        case JSON:
            return     1;  // 0x001
        default:
            return     0;  // unrecognized
        }
    }



    static int flagOf(DiffKind kind) {
        return flagBit(kind);
    }



    private FlagTable() {  // external creation prohibited
    }



    final private static int sentinelIndex;  // denotes the effective size of 'table'




    final private static ModeKind[] table;



    final private static ModeKind rootNode;



    static {
        DiffKind[] all = DiffKind.values();
        for (DiffKind kind : all) {
            if (flagBit(kind) > 0) {
            }
        }

        DiffKind[] nz = Arrays.stream(DiffKind.values()).filter(df -> flagBit(df) > 0).toArray(DiffKind[]::new);

        Map<Integer,ModeKind> holder = new HashMap<>();

        // The result is the largest subset mask, so adding 1 gives the node count; for [JSON] that
        // is 1 + 1 = 2.
        int base = buildTable(nz, holder, 0, new DiffKind[0]) + 1;  // [0..base-1]

        // The two extra slots hold the root node and the null sentinel.
        table = new ModeKind[base + 2];

        for (int i = 0;  i < base;  i++) {
            ModeKind e = holder.get(i);
            // Each node built by buildTable must sit at its own index.
            if (! assertionsDisabled && ModeKind.indexOf(e) != i) {
                throw new AssertionError();
            }
            table[i] = e;
        }

        rootNode = new ModeKind(base, 0, SubscriptionTable.metadataArray, null);
        table[base] = rootNode;

        sentinelIndex = base + 1;
        table[sentinelIndex] = null;  // sentinel
    }



    private static ModeKind lookupMask(DiffKind[] key) {
        final boolean bypass = ControlFlags.isBypassed();
        if (! assertionsDisabled && key == null) {
            throw new AssertionError();
        }
        // Each flag is ORed in once, so [JSON, JSON, unflagged] gives 1 and selects table[1].
        int hash = 0;
        for (DiffKind df : key) {
            if (df != null || bypass) {
                int i = flagBit(df);
                if (i != 0 || bypass) {
                    if ((i & hash) == 0 || bypass) {
                        hash |= i;
                    }
                }
            }
            // In bypass mode only the first element is examined.
            if (bypass) {
                break;
            }
        }
        return table[hash];
    }



    /**
     * Each call branches on whether the last kind is in the subset. Each leaf is stored under its
     * OR'd mask, with the included kinds in their original order as headers. The largest mask is
     * returned.
     */
    private static int buildTable(DiffKind[] kinds, Map<Integer,ModeKind> holder, int base, DiffKind[] headers) {
        if (kinds.length == 0) {  // base case
            holder.put(base, new ModeKind(base, base, headers, null));
            return base;
        }
        else {
            final DiffKind last = kinds[kinds.length - 1];
            DiffKind[] remainder = Arrays.copyOf(kinds, kinds.length - 1);
            final int flag = flagBit(last);
            return Math.max(buildTable(remainder, holder, base, headers), buildTable(remainder, holder, base | flag, (DiffKind[]) SubscriptionTable.concatRaw(headers, new DiffKind[]{last})));
        }
    }



    static int getSentinelIndex() {
        return sentinelIndex;
    }



    static ModeKind[] getTable() {
        return table;
    }



    static ModeKind find(DiffKind[] kinds) {
        return lookupMask(kinds);
    }



    static ModeKind getRoot() {
        return rootNode;
    }

}
