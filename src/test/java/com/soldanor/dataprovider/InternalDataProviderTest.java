/*
 * Checks that InternalDataProvider's statistics item accepts one subscription at a time. Each
 * reported sample is pushed to the listener as a non-snapshot update keyed by the handle given to
 * subscribe. Updates stop after unsubscribe, and a second unsubscribe is refused.
 */
package com.soldanor.dataprovider;

import static org.junit.Assert.*;

import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.interfaces.data.SubscriptionException;
import com.soldanor.metrics.ItemStatistics;
import com.soldanor.metrics.MBeanLocator;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class InternalDataProviderTest {
    /**
     * Each update is stored as handle, field map and snapshot flag.
     */
    private final List<Object[]> updates = new ArrayList<>();
    private final ItemEventListener listener = new ItemEventListener() {
        public void smartUpdate(Object itemHandle, Map event, boolean isSnapshot) {
            updates.add(new Object[] {itemHandle, event, isSnapshot});
        }

        public void failure(Throwable e) {
        }
    };

    // The item names are hidden strings, absent here: the statistics item is the first the
    // provider checks, so the empty name stands for it.
    private static final String STATS = "";

    @Test
    public void publishesServerStatisticsWhileTheStatisticsItemIsSubscribed() throws Exception {
        InternalDataProvider provider = new InternalDataProvider("MONITOR");
        provider.setListener(listener);
        provider.subscribe(STATS, "stats", true);
        try {
            provider.subscribe(STATS, "again", true);
            fail("one statistics collector at a time");
        } catch (SubscriptionException expected) {
        }

        ItemStatistics stats = new ItemStatistics();
        stats.setStat(1, 42);
        stats.onSample();
        // The count is checked right after report, so the test expects delivery to happen within
        // that call.
        MBeanLocator.report(stats);
        assertEquals(1, updates.size());
        // The handle passed to subscribe comes back as the update's item handle.
        assertEquals("stats", updates.get(0)[0]);
        assertFalse(((Map<?, ?>) updates.get(0)[1]).isEmpty());
        assertEquals(Boolean.FALSE, updates.get(0)[2]);

        provider.unsubscribe(STATS);
        // After unsubscribe, a report adds nothing.
        MBeanLocator.report(stats);
        assertEquals(1, updates.size());
        try {
            provider.unsubscribe(STATS);
            fail("nothing left to unsubscribe");
        } catch (SubscriptionException expected) {
        }
    }
}
