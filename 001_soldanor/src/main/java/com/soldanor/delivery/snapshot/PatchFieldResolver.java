/*
 * Chooses how the change from an old to a new value of one table field is encoded. It walks the
 * diff algorithms configured on the row's resolved entry and returns the first diff one of them
 * produces, or the plain new value when none does. When a mode is set, the client dispatcher and
 * the item filter the algorithms, and chaining rules limit which are tried. Resolved entries are
 * cached per position, so each item name is looked up in the table once.
 */
package com.soldanor.delivery.snapshot;

import com.soldanor.data.diff.DiffContext;
import com.soldanor.data.fields.DiffAlgorithm;
import com.soldanor.delivery.snapshot.DiffSource;
import com.soldanor.d.s.ItemEventCallback;
import com.soldanor.h.subscription.Item;
import com.soldanor.snapshot.ItemTable;
import com.soldanor.snapshot.ResolvedEntry;

class PatchFieldResolver
extends PatchFieldBase
{
    private final ItemEventCallback dispatcher;
    private final Item itemFilter;
    private final DiffContext context;
    private ResolvedEntry[] cachedItems;

    private PatchFieldResolver(String[] itemNames, boolean snapshotOnly, ItemEventCallback dispatcher, Item itemFilter,
            DiffContext context)
    {
        super(itemNames, snapshotOnly, null);

        this.dispatcher= dispatcher;
        this.itemFilter= itemFilter;
        this.context= context;
        // One slot per item name; findMatch's pos indexes both this array and itemNames, so it
        // must lie within that length.
        this.cachedItems= new ResolvedEntry[itemNames.length];
    }

    /** A resolver of the fields of a table, for a client (dispatcher) and an item (itemFilter). */
    static PatchFieldResolver create(String[] itemNames, boolean snapshotOnly, ItemEventCallback dispatcher, Item itemFilter,
            DiffContext context)
    {
        return new PatchFieldResolver(itemNames, snapshotOnly, dispatcher, itemFilter, context);
    }

    @Override
    protected DiffSource findMatch(DiffSource oldValue, DiffSource newValue, ItemTable table, int pos)
    {
        String mode= PatchUtils.getMode();

        assert oldValue != null && newValue != null;

        ResolvedEntry item= loadItem(table, pos);
        DiffAlgorithm[] algorithms= item.getAlgorithms();
        DiffAlgorithm fallback= null;
        // The first accepted algorithm is always tried; later ones only while both it and they are chainable.
        // Without a mode, only the first algorithm is tried, unfiltered.
        for (DiffAlgorithm algorithm : algorithms)
        {
            if (!dispatcher.supports(algorithm) && mode != null)
                continue;

            if (!itemFilter.allows(algorithm, pos) && mode != null)
                continue;

            boolean isFirst= fallback == null;
            if (isFirst)
                fallback= algorithm;

            // Example with a mode and all algorithms allowed: for [A chainable, B not chainable, C
            // chainable], A is tried, B is skipped at the second check and C is tried; if A were
            // not chainable, B would reach the break and the full new value would be returned.
            if (!isFirst || mode == null)
            {
                if (!fallback.isChainable() && mode != null)
                    break;

                if (!algorithm.isChainable() && mode != null)
                    continue;
            }

            String match= algorithm.computeDiff(oldValue, newValue, item, context);
            if (match != null)
                return PatchResults.fromDiff(match, algorithm);

            if (mode == null)
                break;
        }

        return PatchResults.fromValue(newValue);
    }

    private ResolvedEntry loadItem(ItemTable table, int pos)
    {
        ResolvedEntry result= cachedItems[pos];

        if (result == null)
        {
            result= table.find(itemNames[pos]);

            if (result == null)
            {
                assert false;
                result= table.getOrCreate(itemNames[pos]);
            }

            cachedItems[pos]= result;
        }

        return result;
    }
}
