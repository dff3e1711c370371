/*
 * Serves subscription requests for a fixed set of item names and dispatches each one to a matching
 * handler or server-info call. Item names, error messages, patterns and a config key come from
 * decodeString, which reads a table that the static initializer builds. subscribe and unsubscribe
 * test the item against one name or prefix after another. Per-item handlers are kept in the
 * subscriptions map, the single events collector is kept in eventsCollector, and both are guarded
 * by the synchronized methods. Most handlers are also registered as listeners on the
 * ProducerAppenderBridge singleton, and unsubscribe removes them again.
 */
package com.soldanor.info;

import com.soldanor.session2.ClientSession;
import com.soldanor.session2.ServerContext;
import com.soldanor.events.EventsRegistry;
import com.soldanor.init.ConfigLoader;
import com.soldanor.interfaces.data.FailureException;
import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.interfaces.data.SmartDataProvider;
import com.soldanor.interfaces.data.SubscriptionException;
import com.soldanor.kext.monitor.KextMonitorFactory;
import com.soldanor.logback_bridge.ProducerAppenderBridge;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/** This data provider recognizes the item name and routes the request
 * to the matching handler.
 */
public final class SubscriptionRouter implements SmartDataProvider {
    
    /** The name of the current data provider. */
    private final String providerName;
    
    /** The listener of data events. */
    private ItemEventListener listener;
    
    /** The active events collector, if any. */
    private ServerInfoItem eventsCollector = null;
    
    private RoutingHandler handler = null;    
    
    /**
     * Compiled once in the static initializer from a decoded string and handed to package code
     * through getFieldPattern; tablePattern and itemPattern work the same way.
     */
    private static final Pattern fieldPattern;

    private static final Pattern tablePattern;

    private static final Pattern itemPattern;

    /** The current subscriptions. */
    private HashMap subscriptions = new HashMap();
    
    /**
     * Read from ConfigLoader under a decoded key, with false as the default when the setting is
     * absent.
     */
    private static final boolean enabled;

    /**
     * Holds 34 entries, indexed by the slot that decodeString derives from its id.
     */
    private static final String[] encodedStrings;

    /**
     * Per-slot cache for decodeString, the same length as encodedStrings; a null slot means that
     * entry has not been decoded yet.
     */
    private static final String[] decodedStrings;

    // Unpacks the masked string table read by decodeString.
    static {
        String[] decoded = new String[34];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char segmentLength = '\u0015';
        // Starts at -1 because each pass increments first, which also skips the length character
        // that ends the previous segment: position 0 reads characters 0 to 20, then position
        // becomes 21, the length is read there, and the next pass starts at 22.
        int position = -1;
        int segmentKey = 113;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven values by index, so characters 0 and 7 share a
                // mask.
                switch (index % 7) {
                    case 0:
                        mask = 90;
                        break;
                    case 1:
                        mask = 82;
                        break;
                    case 2:
                        mask = 104;
                        break;
                    case 3:
                        mask = 65;
                        break;
                    case 4:
                        mask = 83;
                        break;
                    case 5:
                        mask = 109;
                        break;
                    default:
                        mask = 77;
                        break;
                }
                // The key is segmentKey XOR mask; for index 0 in the first block that is 113 ^ 90
                // = 43.
                chars[index] = (char) (chars[index] ^ (segmentKey ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // The character right after a segment gives the next segment's length, so the whole
            // string is parsed as alternating lengths and payloads.
            if ((position += segmentLength) < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // A second block is processed with its own key (103) and first length (16); lastBlock
            // makes the loop stop once it ends.
            packed = "";
            packedLength = packed.length();
            segmentLength = '\u0010';
            position = -1;
            segmentKey = 103;
            lastBlock = true;
        }
        encodedStrings = decoded;
        // Has to be created before the first decodeString call below, because decodeString reads
        // and fills this cache.
        decodedStrings = new String[34];
        fieldPattern = Pattern.compile(decodeString(-15343, 5464));
        tablePattern = Pattern.compile(decodeString(-15332, -2989));
        itemPattern = Pattern.compile(decodeString(-15340, -65));
        enabled = ConfigLoader.getBoolean(decodeString(-15341, -4293), "", false);
    }
    
    /**
     * The name is stored and passed into the events collector, whether that collector comes from
     * the monitor factory or is built here.
     */
    public SubscriptionRouter(String fittizio) {
        this.providerName = fittizio;
    }

    @Override
    public void init(Map params, File configDir) {
    }

    /**
     * subscribe hands the current listener to every collector and send call, and getListener
     * exposes it to handlers, so it needs to be set before the first subscribe.
     */
    @Override
    public void setListener(ItemEventListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void subscribe(String item, boolean needsIterator) {
    }
    
    /**
     * The item is tested against each name or prefix in turn; a matching branch does its work and
     * returns unless the flag is set, in which case control continues into the later tests.
     */
    @Override
    public synchronized void subscribe(String item, Object itemHandle, boolean needsIterator) throws SubscriptionException, FailureException {
        // Unless this flag is set, a handled item ends the call
        boolean isTestServer = ServerInfoItem.isNotTestMode();
        
        // Only one events collector may exist at a time; a second subscribe throws until
        // unsubscribe has closed and cleared the first one.
        if (item.equals(decodeString(-15357, -4568))) {
            if (eventsCollector != null) {
                throw new SubscriptionException(decodeString(-15338, -14956));
            }
            KextMonitorFactory monitorFactory = null;
            if (ServerContext.monitorProvider != null) {
                monitorFactory = ServerContext.monitorProvider.getMonitorFactory();
            }
            // A collector from the monitor factory is used only if ServerContext.monitorProvider,
            // its factory and the created collector are all non-null; otherwise a default
            // ServerInfoItem is built.
            ServerInfoItem custom = monitorFactory != null ? monitorFactory.createEventsCollector(providerName, listener, itemHandle) : null;
            eventsCollector = custom != null ? custom : new ServerInfoItem(providerName, listener, itemHandle);
            EventsRegistry.register(eventsCollector);
            if (!isTestServer) {
                return;
            }
        }
        // Sends server information once and keeps no state, so the matching unsubscribe branch
        // just returns.
        if (item.equals(decodeString(-15349, 2505))) { 
            ServerInfoItem.sendServerInfo(listener, itemHandle);
            if (!isTestServer) {
                return;
            }
        }
        // An already stored FieldListener is reused rather than replaced, so a repeated subscribe
        // reinstalls the same object into ClientSession before the limits are sent.
        if (item.equals(decodeString(-15342, 5147))) {
            FieldListener handler = (FieldListener) subscriptions.get(item);
            if (handler == null) {
                handler = new FieldListener(this, itemHandle);
                subscriptions.put(item, handler);
            }
            ClientSession.setFieldListener(handler);
            ServerInfoItem.sendLimits(listener, itemHandle);
            if (!isTestServer) {
                return;
            }
        }
        // Handled the same way as the field item, but with an ItemCommandListener; the current
        // command state is sent after the listener is installed.
        if (item.equals(decodeString(-15330, -30529))) {
            ItemCommandListener handler = (ItemCommandListener) subscriptions.get(item);
            if (handler == null) {
                handler = new ItemCommandListener(this, itemHandle);
                subscriptions.put(item, handler);
            }
            ClientSession.setItemCommandListener(handler);
            ServerInfoItem.sendCommandState(listener, itemHandle);
            if (!isTestServer) {
                return;
            }
        }
        if (item.startsWith(decodeString(-15337, 4747))) {
            // Everything after the prefix is passed on; for a prefix of length 4 and an item of
            // length 10, subItem is the last 6 characters.
            final String subItem = item.substring(decodeString(-15337, 4747).length());
            ServerInfoItem.sendServerSocketInfo(subItem, listener, itemHandle);
            if (!isTestServer) {
                return;
            }
        }
        // The remaining items each allow a single handler at a time
        if (item.equals(decodeString(-15346, 23652)) || item.equals(decodeString(-15354, -25826))) {
            // Each of the two names has its own map key, so both can be active at once, while a
            // repeated subscribe to the same name throws. The boolean argument is true only when
            // the item equals a third decoded name. The new handler is stored before it is added
            // to the bridge, where it receives events until unsubscribe removes it.
            DeltaItemHandler prevEventsCollector = (DeltaItemHandler) subscriptions.get(item);
            if (prevEventsCollector != null) {
                throw new SubscriptionException(decodeString(-15338, -14956));
            }
            DeltaItemHandler newEventsCollector = new DeltaItemHandler(this, itemHandle, item.equals(decodeString(-15348, 5147)));
            subscriptions.put(item, newEventsCollector);
            ProducerAppenderBridge.getMyInstance().addListener(newEventsCollector);
            if (!isTestServer) {
                return;
            }
        }
        if (item.equals(decodeString(-15353, 22038)) || item.equals(decodeString(-15358, -1498))) {
            // Same pattern as the delta handlers above, using TableItemHandler.
            TableItemHandler prevEventsCollector = (TableItemHandler) subscriptions.get(item);
            if (prevEventsCollector != null) {
                throw new SubscriptionException(decodeString(-15338, -14956));
            }
            TableItemHandler newEventsCollector = new TableItemHandler(this, itemHandle, item.equals(decodeString(-15347, 28007)));
            subscriptions.put(item, newEventsCollector);
            ProducerAppenderBridge.getMyInstance().addListener(newEventsCollector);
            if (!isTestServer) {
                return;
            }
        }
        if (item.equals(decodeString(-15315, -17308)) || item.equals(decodeString(-15335, 18192))) {
            // Same pattern as the delta handlers above, using ItemEventHandler.
            ItemEventHandler prevEventsCollector = (ItemEventHandler) subscriptions.get(item);
            if (prevEventsCollector != null) {
                throw new SubscriptionException(decodeString(-15338, -14956));
            }
            ItemEventHandler newEventsCollector = new ItemEventHandler(this, itemHandle, item.equals(decodeString(-15329, 17815)));
            subscriptions.put(item, newEventsCollector);
            ProducerAppenderBridge.getMyInstance().addListener(newEventsCollector);
            if (!isTestServer) {
                return;
            }
        }
        if (item.equals(decodeString(-15336, 2821)) || item.equals(decodeString(-15355, -25521))) {
            // Same pattern as the delta handlers above, using ProviderEventHandler.
            ProviderEventHandler prevEventsCollector = (ProviderEventHandler) subscriptions.get(item);
            if (prevEventsCollector != null) {
                throw new SubscriptionException(decodeString(-15338, -14956));
            }
            ProviderEventHandler newEventsCollector = new ProviderEventHandler(this, itemHandle, item.equals(decodeString(-15344, -28561)));
            subscriptions.put(item, newEventsCollector);
            ProducerAppenderBridge.getMyInstance().addListener(newEventsCollector);
            if (!isTestServer) {
                return;
            }
        }
        // Reached by any item that no branch returned for; the message is a decoded prefix
        // followed by the item name.
        throw new SubscriptionException(decodeString(-15351, -9037) + item);
    }
    
    /**
     * Mirrors subscribe: handlers are matched by name or prefix, detached from the bridge and
     * removed from the map, with the same flag deciding whether a matched branch returns.
     */
    @Override
    public synchronized void unsubscribe(String item) throws SubscriptionException, FailureException {
        boolean isTestServer = ServerInfoItem.isNotTestMode();
        
        // Closing and clearing the collector is what allows a later subscribe to create a new one;
        // unsubscribing when none exists throws.
        if (item.equals(decodeString(-15356, 19574))) {
            if (eventsCollector == null) {
                throw new SubscriptionException(decodeString(-15345, -26388));
            }
            eventsCollector.close();
            eventsCollector = null;
            if (!isTestServer) {
                return;
            }
        }
        if (item.equals(decodeString(-15349, 2505))) {    
            return;
        }
        // ClientSession's listener is cleared even when no handler was stored under this name.
        if (item.equals(decodeString(-15352, 28567))) {
            ItemCommandListener handler = (ItemCommandListener) subscriptions.get(item);
            if (handler != null) {
                subscriptions.remove(item);
            }
            ClientSession.setItemCommandListener(null);
            if (!isTestServer) {
                return;
            }
        }
        // Matched by prefix, but the map lookup and removal use the full item name as the key.
        if (item.startsWith(decodeString(-15360, 19016))) {
            FieldListener handler = (FieldListener) subscriptions.get(item);
            if (handler != null) {
                subscriptions.remove(item);
            }
            ClientSession.setFieldListener(null);
            if (!isTestServer) {
                return;
            }
        }
        if (item.startsWith(decodeString(-15337, 4747))) {
            // nothing to release for these items
            return;
        }
        if (item.startsWith(decodeString(-15339, -17499))) {
            // A missing handler throws instead of being ignored. The handler is removed from the
            // bridge before its map entry is dropped, so it stops receiving events.
            DeltaItemHandler prevEventsCollector = (DeltaItemHandler) subscriptions.get(item);
            if (prevEventsCollector == null) {
                throw new SubscriptionException(decodeString(-15338, -14956));
            }
            ProducerAppenderBridge.getMyInstance().removeListener(prevEventsCollector);
            subscriptions.remove(item);
            if (!isTestServer) {
                return;
            }
        }
        if (item.startsWith(decodeString(-15331, 1713))) {           
            TableItemHandler prevEventsCollector = (TableItemHandler) subscriptions.get(item);
            if (prevEventsCollector == null) {
                throw new SubscriptionException(decodeString(-15338, -14956));
            }
            ProducerAppenderBridge.getMyInstance().removeListener(prevEventsCollector);
            subscriptions.remove(item);
            if (!isTestServer) {
                return;
            }
        }
        if (item.startsWith(decodeString(-15333, -22506))) {
            ItemEventHandler prevEventsCollector = (ItemEventHandler) subscriptions.get(item);
            if (prevEventsCollector == null) {
                throw new SubscriptionException(decodeString(-15338, -14956));
            }
            ProducerAppenderBridge.getMyInstance().removeListener(prevEventsCollector);
            subscriptions.remove(item);
            if (!isTestServer) {
                return;
            }
        }
        if (item.startsWith(decodeString(-15334, -6699))) {
            ProviderEventHandler prevEventsCollector = (ProviderEventHandler) subscriptions.get(item);
            if (prevEventsCollector == null) {
                throw new SubscriptionException(decodeString(-15338, -14956));
            }
            ProducerAppenderBridge.getMyInstance().removeListener(prevEventsCollector);
            subscriptions.remove(item);
            if (!isTestServer) {
                return;
            }
        }
        throw new SubscriptionException(decodeString(-15350, -9816) + item);
    }
    
    /**
     * Returns true for one exact name and for any item that starts with a given prefix, and false
     * for everything else.
     */
    @Override
    public boolean isSnapshotAvailable(String item) {
        if (item.equals(decodeString(-15316, -6123))) {
            return true;
        }
        if (item.startsWith(decodeString(-15359, -23516))) {
            return true;
        }
        
        return false;
    }
    
    static boolean isEnabled() {
        return enabled;
    }

    /**
     * Static so that handlers in this package, which are given the router, can reach the listener
     * it holds.
     */
    static ItemEventListener getListener(SubscriptionRouter router) {
        return router.listener;
    }

    static Pattern getItemPattern() {
        return itemPattern;
    }

    static Pattern getFieldPattern() {
        return fieldPattern;
    }

    static Pattern getTablePattern() {
        return tablePattern;
    }

    // Decodes the string whose slot is derived from id, caching the result.
    private static String decodeString(int id, int seed) {
        // Maps id to a table index; for -15343, which is 0xFFFFC411, XOR 0xFFFFC40D gives 0x1C,
        // which is slot 28.
        int slot = (id ^ 0xffffc40d) & 0xffff;
        if (decodedStrings[slot] == null) {
            char[] chars = encodedStrings[slot].toCharArray();
            int[] keys = {
                47, 57, 166, 180, 44, 239, 18, 22, 129, 250,
                146, 111, 117, 182, 207, 164, 151, 162, 206, 191,
                192, 56, 171, 113, 72, 92, 25, 241, 42, 8,
                36, 123, 103, 90, 74, 165, 183, 48, 109, 61,
                161, 153, 236, 170, 186, 97, 230, 10, 229, 160,
                82, 32, 197, 91, 63, 249, 66, 81, 208, 118,
                45, 177, 17, 73, 144, 199, 251, 159, 231, 228,
                218, 16, 119, 136, 221, 179, 102, 237, 21, 2,
                100, 238, 125, 24, 26, 150, 37, 152, 255, 54,
                88, 176, 175, 43, 28, 133, 235, 96, 137, 20,
                204, 225, 190, 99, 67, 14, 75, 78, 178, 156,
                4, 1, 86, 94, 64, 134, 128, 167, 105, 65,
                71, 188, 101, 209, 53, 232, 52, 189, 245, 83,
                214, 60, 154, 163, 248, 15, 203, 11, 226, 70,
                240, 139, 112, 110, 205, 149, 41, 62, 187, 31,
                244, 7, 5, 121, 135, 224, 95, 40, 131, 132,
                181, 93, 13, 233, 174, 27, 77, 217, 59, 0,
                147, 127, 106, 69, 124, 148, 142, 227, 201, 200,
                242, 80, 9, 247, 49, 76, 141, 184, 35, 185,
                213, 198, 87, 212, 143, 220, 196, 193, 85, 114,
                39, 222, 34, 23, 33, 51, 89, 194, 211, 12,
                50, 168, 98, 29, 158, 46, 210, 243, 58, 122,
                140, 169, 115, 253, 223, 120, 234, 246, 30, 130,
                195, 104, 6, 38, 254, 145, 108, 155, 126, 79,
                55, 68, 216, 84, 219, 215, 19, 172, 202, 252,
                157, 173, 116, 107, 3, 138
            };
            // The low byte of the first encoded character picks a value from the key table, and
            // that value offsets both starting keys.
            int start = keys[chars[0] & 0xff];
            // The low byte of seed, minus start, wrapped into 0 to 255; with seed 5464 (0x1558)
            // and a start of 100, that is 88 - 100 + 256 = 244.
            int evenKey = (seed & 0xff) - start;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // Uses the second byte of seed in the same way; for 5464 that byte is 21.
            int oddKey = ((seed & 0xffff) >>> 8) - start;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions each use their own rolling key.
            for (int position = 0; position < chars.length; position++) {
                if (position % 2 == 0) {
                    chars[position] = (char) (chars[position] ^ evenKey);
                    // After each character is decoded, its key is rotated right by 3 bits within a
                    // byte and XORed with the decoded character, so every key depends on all
                    // characters decoded before it.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
                } else {
                    chars[position] = (char) (chars[position] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
                }
            }
            // The decoded value is interned and cached, so later calls with the same slot return
            // it without decoding again.
            decodedStrings[slot] = new String(chars).intern();
        }
        return decodedStrings[slot];
    }
    
};
