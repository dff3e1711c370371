/*
 * Plays table subscriptions against a small in-memory feed and metadata provider, following each
 * update from the feed's listener through an item callback into a queue the test polls. Two tables
 * on items a and b are subscribed, activated and bound to the feed; removing table b's group
 * through its table info unbinds its item and disposes the table. The same flow then checks that a
 * requested frequency merges updates into one per period, and that refusals by the metadata
 * provider come back as the table's error codes.
 */
package com.soldanor.h.subscription;

import static org.junit.Assert.*;

import com.soldanor.util.MimeType;
import com.soldanor.d.s.ItemEventCallback;
import com.soldanor.init.Logger2;
import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.interfaces.data.SmartDataProvider;
import com.soldanor.interfaces.metadata.ItemsException;
import com.soldanor.interfaces.metadata.MetadataProviderAdapter;
import com.soldanor.interfaces.metadata.SchemaException;
import com.soldanor.interfaces.metadata.TableInfo;
import com.soldanor.map.*;
import com.soldanor.map.provider.Binding;
import com.soldanor.protocol.errors.ItemRequestException;
import com.soldanor.scheduler.ConnectionHost;
import com.soldanor.scheduler.ScopeNode;
import com.soldanor.scheduler.Transport;
import com.soldanor.subscriptions.ErrorCodes;
import java.io.File;
import java.util.*;
import java.util.concurrent.*;
import org.junit.After;
import org.junit.Test;

public class TableSubscriptionFlowTest {

    /**
     * Forwards a pushed value only while its item is in live, so a push for an item that is not
     * bound is dropped; each update carries the single field f, and no snapshot is ever offered.
     */
    static class Feed implements SmartDataProvider {
        ItemEventListener listener;
        final List<String> live = new CopyOnWriteArrayList<>();
        public void init(Map params, File dir) {}
        public void setListener(ItemEventListener l) { listener = l; }
        public void subscribe(String item, Object handle, boolean snap) { live.add(item); }
        public void unsubscribe(String item) { live.remove(item); }
        public boolean isSnapshotAvailable(String item) { return false; }
        void push(String item, Object v) { if (live.contains(item)) listener.smartUpdate(item, Collections.singletonMap("f", v), false); }
    }

    /**
     * Splits the group and schema strings on spaces into item and field names; the group bad and
     * the schema secret are refused, which the flow test expects to see as ITEMS_ERROR and
     * SCHEMA_ERROR.
     */
    static class Meta extends MetadataProviderAdapter {
        public String[] getItems(String user, String session, String group) throws ItemsException {
            if (group.equals("bad")) throw new ItemsException("no " + group);
            return group.split(" ");
        }
        public String[] getSchema(String user, String session, String group, String schema) throws SchemaException {
            if (schema.equals("secret")) throw new SchemaException("no " + schema);
            return schema.split(" ");
        }
    }

    /**
     * Set only by the flow test; the After method stops it when present, so the other tests, which
     * leave it null, skip that step.
     */
    ConnectionHost host;

    @After
    public void stop() {
        if (host != null) host.stop();
    }

    /**
     * Builds a MERGE table on data adapter FEED with group and schema parsed from the arguments;
     * with Meta, group a and schema f give item a with field f.
     */
    TableSubscription table(int id, String group, String schema) throws Exception {
        return new TableSubscription(id, "", MimeType.parse("MERGE"), MimeType.parse(group), MimeType.parse(schema), null, ClientContext.of("FEED"));
    }

    @Test
    public void itemsFlowUntilRemovedAndFrequencyAndRefusalsApply() throws Exception {
        Feed feed = new Feed();
        Binding binding = ProviderRegistry.getInstance().register("FEED", feed);
        Notification session = new Notification("u", new ClientSettings(new Meta(), "S1"), true);
        Logger2 log = Logger2.getLogger("t");
        BlockingQueue<ItemUpdate> got = new LinkedBlockingQueue<>();
        ItemEventCallback toSession = new ItemEventCallback(new TableEventHandler() {
            public void onAccessError(com.soldanor.interfaces.metadata.AccessException e) {}
            public void onCreditsError(com.soldanor.interfaces.metadata.CreditsException e) {}
            public void onEnd() {}
            public void onItemUpdate(ItemUpdate u) { got.add(u); }
        });
        // Each table is subscribed, given the shared callback and activated before its items are
        // bound; binding calls the feed's subscribe, which puts the item in live so that pushes
        // reach the listener.
        TableSubscription[] tables = { table(1, "a", "f"), table(2, "b", "f") };
        for (TableSubscription t : tables) {
            t.subscribe(session, "", false, log);
            t.setCallback(toSession);
            t.setActive(true);
            for (Item i : t.getItems()) binding.subscribe(i);
        }
        feed.push("a", 1);
        feed.push("b", 2);
        // Updates come out in push order: item a first, then b with value 2.
        assertEquals("a", got.poll(1, TimeUnit.SECONDS).getItemName());
        assertEquals(2, got.poll(1, TimeUnit.SECONDS).getValue("f"));

        // the session removes table b: its data adapter item is released, its updates stop
        host = ConnectionHost.createWithLimits(ScopeNode.newPersistentDurableScope("s", Transport.SERVER, null), 2, 1, null, 1, 500L, log);
        SubscriptionGroup groupB = new SubscriptionGroup(2, null);
        groupB.add(tables[1]);
        // The receiver carries out the removal: for each table in the group it unbinds every item
        // from the feed, wrapping any failure in a ConfigException, and then disposes the table.
        Receiver receiver = new Receiver() {
            public com.soldanor.common.record.Record getRecord() { return null; }
            public void accept(SubscriptionGroup g) throws com.soldanor.common.ConfigException {
                for (Iterator<TableSubscription> it = g.iterator(); it.hasNext();) {
                    TableSubscription t = it.next();
                    for (Item i : t.getItems()) {
                        try { binding.unsubscribe(i); } catch (Exception e) { throw new com.soldanor.common.ConfigException(e.getMessage(), false); }
                    }
                    t.dispose();
                }
            }
        };
        TableInfo[] infos = groupB.getTableInfos(false, receiver, host);
        assertArrayEquals(new String[] { "b" }, infos[0].getSubscribedItems());
        // The forced unsubscription is awaited for at most two seconds; afterwards only a is left
        // in live, so b's push of 3 is dropped and the queue holds a's update alone.
        infos[0].forceUnsubscription().toCompletableFuture().get(2, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("a"), feed.live);
        feed.push("b", 3);
        feed.push("a", 4);
        assertEquals("a", got.poll(1, TimeUnit.SECONDS).getItemName());
        assertNull(got.poll(100, TimeUnit.MILLISECONDS));

        // a frequency of 4 a second: updates within 250 ms are merged into one, sent later
        tables[0].applyRequestedFrequency(session, 4.0, null, log);
        assertEquals(250, tables[0].getItems()[0].getPeriodMillis());
        // After 300 ms, more than a period since a's last update, value 5 goes out at once, while
        // 6 and 7 fall into the same period and only 7 is sent when it ends, as the polls below
        // check.
        Thread.sleep(300);
        feed.push("a", 5);
        feed.push("a", 6);
        feed.push("a", 7);
        assertEquals(5, got.poll(1, TimeUnit.SECONDS).getValue("f"));
        assertNull(got.poll(150, TimeUnit.MILLISECONDS));
        assertEquals(7, got.poll(1, TimeUnit.SECONDS).getValue("f"));
        assertNull(got.poll(300, TimeUnit.MILLISECONDS));

        // items or fields the metadata provider refuses get the table's error answers
        try { table(3, "bad", "f").subscribe(session, "", false, log); fail(); }
        catch (ItemRequestException e) { assertEquals(ErrorCodes.ITEMS_ERROR, e.getCode()); }
        // Subscribing is where the provider is asked for items and fields, so each refusal
        // surfaces from subscribe as an ItemRequestException carrying the code.
        try { table(4, "c", "secret").subscribe(session, "", false, log); fail(); }
        catch (ItemRequestException e) { assertEquals(ErrorCodes.SCHEMA_ERROR, e.getCode()); }
    }

    @Test
    public void aTableWithKnownItemsHasTheFieldsItKeeps() throws Exception {
        // A table built with known items takes its field names from the given array: a null array
        // gives no names, and zero items give none even with f listed.
        assertArrayEquals(new String[0], known(new String[] { "a" }, null).getFieldNames());
        assertArrayEquals(new String[0], known(new String[0], new String[] { "f" }).getFieldNames());
    }

    @Test
    public void aTableNotYetSubscribedCanBeCopied() throws Exception {
        // A copy of a table that was never subscribed still has null items.
        assertNull(new TableSubscription(table(6, "a", "f")).getItems());
    }

    /**
     * Uses the constructor that takes item and field arrays directly, with one zero int and one
     * zero long for each item.
     */
    TableSubscription known(String[] items, String[] fields) throws Exception {
        return new TableSubscription(5, "", MimeType.parse("MERGE"), MimeType.parse("k"), fields, MimeType.parse("FEED"),
                items, new int[items.length], new long[items.length], null, ClientContext.of("FEED"));
    }
}
