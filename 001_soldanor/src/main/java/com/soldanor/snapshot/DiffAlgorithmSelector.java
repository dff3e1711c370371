/*
 * Subscription table whose field lookups ignore the field name and return an entry built from the
 * FlagTable root node and the registered algorithms. Both resolve methods throw on every call.
 */
package com.soldanor.snapshot;

import com.soldanor.interfaces.data.DiffAlgorithm;

final class DiffAlgorithmSelector extends SubscriptionTable {

    /*package*/ static final boolean assertionsDisabled = ! SubscriptionTable.class.desiredAssertionStatus();



    @Override
    public DiffAlgorithm[] resolveDiff(String key, DiffAlgorithm[] initial) {
        // With assertions enabled this throws AssertionError; otherwise the IllegalStateException
        // below is thrown.
        if (! assertionsDisabled) {
            throw new AssertionError();
        }
        throw new IllegalStateException();  // cannot be called
    }



    @Override
    public DiffKind[] resolveMetadata(String key, DiffKind[] initial) {
        if (! assertionsDisabled) {
            throw new AssertionError();
        }
        throw new IllegalStateException();  // cannot be called
    }



    @Override
    public ResolvedEntry getOrCreate(String field) {
        // Creating an entry goes through the same lookup.
        return find(field);  // passing through
    }



    @Override
    public ResolvedEntry find(String field) {  // selector entry
        return entryFor(FlagTable.getRoot(), AlgorithmRegistry.getAlgorithms());
    }

}
