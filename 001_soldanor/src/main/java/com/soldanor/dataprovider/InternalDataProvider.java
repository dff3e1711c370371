/*
 * Serves a fixed set of internal items to the server through the SmartDataProvider callbacks. It
 * decides what to do for each item by comparing the item name with strings that decryptString
 * resolves from a table built once in the static initializer. Subscribing does one of four things:
 * it pushes one-off information through ServerInfoProvider, installs a single events collector,
 * hands a sink or snapshot listener to ConnectionContext, or creates a per-item listener that is
 * stored in the subscriptions map and attached to the ProducerAppenderBridge singleton.
 * unsubscribe undoes the matching step. setListener has to run before any subscribe, because the
 * stored ItemEventListener is handed on to what subscribe creates or sends.
 */
package com.soldanor.dataprovider;

import com.soldanor.interfaces.data.FailureException;
import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.interfaces.data.SmartDataProvider;
import com.soldanor.interfaces.data.SubscriptionException;
import com.soldanor.kext.monitor.KextMonitorFactory;
import com.soldanor.logback_bridge.ProducerAppenderBridge;
import com.soldanor.metrics.MBeanLocator;
import com.soldanor.registry.ConnectionContext;
import com.soldanor.registry.KextRegistry;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The collector field and the subscriptions map are only read and changed inside the synchronized
 * subscribe and unsubscribe methods, which all lock on the instance.
 */
public final class InternalDataProvider implements SmartDataProvider {
    /**
     * Name given at construction; it is handed to whichever events collector subscribe creates.
     */
    private final String adapterName;
    /**
     * Stays null until setListener runs; it is passed directly to the collector and the
     * ServerInfoProvider send calls, and helpers built with this provider can reach it through
     * getListener.
     */
    private ItemEventListener listener = null;
    /**
     * At most one collector exists at a time: a second subscribe to its item throws until
     * unsubscribe closes it and resets this field to null.
     */
    private ServerInfoProvider collector = null;
    private EventRelay eventRelay = null;
    /**
     * Compiled once in the static initializer from table strings and shared through
     * getSubjectPattern; the two patterns below are built and shared the same way.
     */
    private static final Pattern subjectPattern;
    private static final Pattern keyPattern;
    private static final Pattern valuePattern;
    /**
     * Maps an item name to the helper created for it (EventSink, SnapshotListener,
     * BooleanListener, NumberListener, KeyListener or EventListener); the value type depends on
     * which branch of subscribe stored it, and unsubscribe casts it back to that same type.
     */
    private HashMap subscriptions = new HashMap();

    /**
     * Read once at class load through Strings.getBoolean, with false as its last argument, and
     * exposed only through getEnabled.
     */
    private static final boolean enabled;
    /**
     * Raw table entries as unpacked by the static initializer, indexed 0 to 33; decryptString
     * turns an entry into its usable text.
     */
    private static final String[] strings;
    /**
     * Filled lazily and the same size as strings: slot i holds the decoded text of strings[i] once
     * decryptString has produced it.
     */
    private static final String[] decodedCache;

    static {
        // Unpack the string table: two blocks of length-prefixed, masked chunks
        String[] table = new String[34];
        // Number of chunks stored so far, which is also the next free slot, so at most 34 chunks
        // fit in table.
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Length of the first chunk of the first block; every later chunk length is read from the
        // block itself.
        int chunkLength = 34;
        // Starts one before the block because each pass increments it before taking a chunk; that
        // same step also skips the length character that precedes every chunk after the first.
        int position = -1;
        // Per-block mask, combined with the seven-value step cycle below to form the XOR applied
        // to each character.
        int mask = 116;
        boolean lastBlock = false;
        while (true) {
            // An empty current block ends unpacking at once, without reading a chunk.
            if (packedLength == 0) break;
            position++;
            // The length characters must keep every chunk inside the block, or substring throws
            // and the class fails to load.
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int i = 0;
            // The do-while touches the first character before testing the bound, so every chunk
            // must hold at least one character.
            do {
                int step;
                // The step repeats every seven characters, so character i is XORed with mask ^
                // step(i % 7); for mask 116 and i = 0 that is 116 ^ 98 = 22.
                switch (i % 7) {
                    case 0: step = 98; break;
                    case 1: step = 82; break;
                    case 2: step = 123; break;
                    case 3: step = 78; break;
                    case 4: step = 7; break;
                    case 5: step = 83; break;
                    default: step = 84; break;
                }
                chars[i] ^= (mask ^ step);
                i++;
            } while (i < chars.length);
            // Interning makes equal entries share one String instance.
            table[count++] = new String(chars).intern();
            // Moves past the chunk; if characters remain, the one found there is the next chunk's
            // length, and the next position++ steps over it.
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // Only two blocks are read: once the second is exhausted the loop ends, otherwise the
            // state is reset for the second block with first-chunk length 26 and mask 17.
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = 26;
            position = -1;
            mask = 17;
        }
        // Both arrays must be assigned before the decryptString calls below, since decryptString
        // reads strings and decodedCache.
        strings = table;
        decodedCache = new String[34];
        // A resolved string that is not a valid regular expression makes Pattern.compile throw,
        // and then the class cannot be loaded.
        subjectPattern = Pattern.compile(decryptString(-27898, -27666));
        keyPattern = Pattern.compile(decryptString(-27877, -15492));
        valuePattern = Pattern.compile(decryptString(-27900, 4733));
        enabled = com.soldanor.init.Strings.getBoolean(decryptString(-27880, -15926), "", false);
    }

    /**
     * Only records the name; the listener must be supplied separately through setListener before
     * subscribing.
     */
    public InternalDataProvider(String name) {
        adapterName = name;
    }

    public void init(Map params, File configDir) {
    }

    /**
     * The collector and the send calls receive the value current at subscribe time, so a later
     * replacement does not reach a collector that already exists.
     */
    public void setListener(ItemEventListener listener) {
        this.listener = listener;
    }

    public synchronized void subscribe(String itemName, boolean doSnapshot) {
    }

    /**
     * Tests the item names in order, so a name matched by an earlier equals check never reaches
     * the prefix test further down. clientTag is passed unchanged into each created helper and
     * send call, and an unknown name throws SubscriptionException with the name appended.
     */
    public synchronized void subscribe(String itemName, Object clientTag, boolean snapsthotAvailable) throws SubscriptionException, FailureException {
        // Events-collector item: only one may be active, so a second subscribe throws.
        if (itemName.equals(decryptString(-27897, 25180))) {
            if (collector != null) {
                throw new SubscriptionException(decryptString(-27882, -422));
            }

            // prefer a collector supplied by the monitor factory, when one is available
            KextMonitorFactory factory = (KextRegistry.kext != null) ? KextRegistry.kext.getMonitorFactory() : null;

            // With no registered kext or no monitor factory, factory stays null and the default
            // collector is built below; a factory that returns null leads to the same fallback.
            if (factory != null) {
                collector = factory.createEventsCollector(adapterName, listener, clientTag);
            }

            // fall back to the default collector
            if (collector == null) {
                collector = new ServerInfoProvider(adapterName, listener, clientTag);
            }

            // Registration comes after the fallback, so a non-null collector is always the one
            // registered.
            MBeanLocator.register(collector);
        } else if (itemName.equals(decryptString(-27879, 16684))) {

            // No state is kept for this item: the information is sent once to the listener for
            // this clientTag.
            ServerInfoProvider.sendServerInfo(listener, clientTag);
        } else if (itemName.equals(decryptString(-27891, 16669))) {
            // Unlike the listener items below, a repeated subscription reuses the stored sink
            // instead of throwing; it is installed in ConnectionContext again and edition details
            // are sent again, while the reused sink keeps the clientTag it was first created with.
            EventSink sink = (EventSink) subscriptions.get(itemName);
            if (sink == null) {
                sink = new EventSink(this, clientTag);
                subscriptions.put(itemName, sink); // Register the sink item
            }

            ConnectionContext.setEventSink(sink);
            ServerInfoProvider.sendEditionDetails(listener, clientTag);
        } else if (itemName.equals(decryptString(-27884, -3578))) {
            // Same reuse rule as the sink branch above, applied to the snapshot listener and
            // ConnectionContext.setSnapshotListener.
            SnapshotListener sl = (SnapshotListener)subscriptions.get(itemName);
            if (sl == null) {
                sl = new SnapshotListener(this, clientTag);
                subscriptions.put(itemName, sl); // Register the listener item
            }
            ConnectionContext.setSnapshotListener(sl);
            ServerInfoProvider.sendClientLibs(listener, clientTag);
        }else if (itemName.startsWith(decryptString(-27873, 11598))) {
            // strip the prefix from the item name
            String address = itemName.substring(decryptString(-27883, 13925).length());
            // The part removed is as long as the decryptString(-27883, 13925) string: with a
            // 6-character string, a 20-character item name leaves a 14-character address.
            ServerInfoProvider.sendServerSocketInfo(address, listener, clientTag);
        } else if (itemName.equals(decryptString(-27885, 31185)) ||
                itemName.equals(decryptString(-27902, 1970)) ){
            // Each listener family accepts two item names, and each name may hold only one
            // listener, so subscribing to the same name twice throws until it is unsubscribed.
            BooleanListener bl = (BooleanListener)subscriptions.get(itemName);
            if (bl != null) {
                throw new SubscriptionException(decryptString(-27865, -28311));
            }
            // True only when the name equals the decryptString(-27887, 8017) string; the value is
            // passed to the listener's constructor.
            boolean isKafka = itemName.equals(decryptString(-27887, 8017));
            bl = new BooleanListener(this, clientTag, isKafka);

            // Stored in the map first and then attached to the bridge singleton; unsubscribe
            // detaches and removes it in the opposite order.
            subscriptions.put(itemName, bl);
            ProducerAppenderBridge.getMyInstance().addListener(bl);
        } else if (itemName.equals(decryptString(-27886, -1335)) ||
                itemName.equals(decryptString(-27876, -8332)) ){
            // Same duplicate check, flag and registration as the BooleanListener branch, applied
            // to NumberListener.
            NumberListener nl = (NumberListener)subscriptions.get(itemName);
            if (nl != null) {
                throw new SubscriptionException(decryptString(-27865, -28311));
            }
            boolean isKafka = itemName.equals(decryptString(-27899, -31727));
            nl = new NumberListener(this, clientTag, isKafka);

            subscriptions.put(itemName, nl);
            ProducerAppenderBridge.getMyInstance().addListener(nl);
        } else if (itemName.equals(decryptString(-27874, 15835)) ||
                itemName.equals(decryptString(-27892, -32553))){
            // Same duplicate check, flag and registration as the BooleanListener branch, applied
            // to KeyListener.
            KeyListener kl = (KeyListener)subscriptions.get(itemName);
            if (kl != null) {
                throw new SubscriptionException(decryptString(-27865, -28311));
            }
            boolean isKafka = itemName.equals(decryptString(-27895, -14754));
            kl = new KeyListener(this, clientTag, isKafka);

            subscriptions.put(itemName, kl);
            ProducerAppenderBridge.getMyInstance().addListener(kl);
        } else if (itemName.equals(decryptString(-27878, 11087)) ||
                itemName.equals(decryptString(-27881, 10485))){
            // Same duplicate check, flag and registration as the BooleanListener branch, applied
            // to EventListener.
            EventListener el = (EventListener)subscriptions.get(itemName);
            if (el != null) {
                throw new SubscriptionException(decryptString(-27865, -28311));
            }
            boolean isKafka = itemName.equals(decryptString(-27903, -21128));
            el = new EventListener(this, clientTag, isKafka);

            subscriptions.put(itemName, el);
            ProducerAppenderBridge.getMyInstance().addListener(el);
        } else {
            // Any name not matched above is rejected with the name appended to the message.
            throw new SubscriptionException(decryptString(-27866, 13217) + itemName);
        }
    }

    /**
     * Several families are matched here by startsWith while subscribe uses equals; the map is
     * still looked up by the full item name.
     */
    public synchronized void unsubscribe(String itemName) throws SubscriptionException, FailureException {
        if (itemName.equals(decryptString(-27894, -30395))) {
            // Unsubscribing the collector item when none is active throws; otherwise the collector
            // is closed and the slot is freed for the next subscribe.
            if (collector != null) {
                collector.close();
                collector = null;
            } else {
                throw new SubscriptionException(decryptString(-27865, -28311));
            }
        } else if (itemName.equals(decryptString(-27888, 21456)) ) {
            // This item keeps no state here, so there is nothing to release.
            return;
        } else if (itemName.equals(decryptString(-27893, -14703)) ) {
            // The map entry is removed if present, and ConnectionContext is cleared in every case,
            // even when no listener was stored.
            SnapshotListener sl = (SnapshotListener)subscriptions.get(itemName);
            if (sl != null) {
                subscriptions.remove(itemName);
            }
            ConnectionContext.setSnapshotListener(null);
        } else if (itemName.startsWith(decryptString(-27901, 339)) ) {
            // Same as the snapshot branch: the map entry goes if present, and the
            // ConnectionContext sink is always cleared.
            EventSink ed = (EventSink)subscriptions.get(itemName);
            if (ed != null) {
                subscriptions.remove(itemName);
            }
            ConnectionContext.setEventSink(null);
        } else if (itemName.startsWith(decryptString(-27883, 13925))) {
            // Nothing is kept for items with this prefix, so there is nothing to release.
            return;
        } else if (itemName.startsWith(decryptString(-27904, 24935))) {
            // A missing listener means the name was never subscribed or was already removed, and
            // that is reported as SubscriptionException; otherwise the listener is detached from
            // the bridge before it leaves the map.
            BooleanListener bl = (BooleanListener)subscriptions.get(itemName);
            if (bl != null) {
                ProducerAppenderBridge.getMyInstance().removeListener(bl);
                subscriptions.remove(itemName);
            } else {
                throw new SubscriptionException(decryptString(-27865, -28311));
            }
        } else if (itemName.startsWith(decryptString(-27889, 1900))) {
            // Same rule as the BooleanListener branch, for NumberListener.
            NumberListener nl = (NumberListener)subscriptions.get(itemName);
            if (nl != null) {
                ProducerAppenderBridge.getMyInstance().removeListener(nl);
                subscriptions.remove(itemName);
            } else {
                throw new SubscriptionException(decryptString(-27865, -28311));
            }
        } else if (itemName.startsWith(decryptString(-27875, -30987))) {
            // Same rule as the BooleanListener branch, for KeyListener.
            KeyListener kl = (KeyListener)subscriptions.get(itemName);
            if (kl != null) {
                ProducerAppenderBridge.getMyInstance().removeListener(kl);
                subscriptions.remove(itemName);
            } else {
                throw new SubscriptionException(decryptString(-27865, -28311));
            }
        } else if (itemName.startsWith(decryptString(-27890, 13117))) {
            // Same rule as the BooleanListener branch, for EventListener.
            EventListener el = (EventListener)subscriptions.get(itemName);
            if (el != null) {
                ProducerAppenderBridge.getMyInstance().removeListener(el);
                subscriptions.remove(itemName);
            } else {
                throw new SubscriptionException(decryptString(-27865, -28311));
            }
        } else {
            throw new SubscriptionException(decryptString(-27896, -23230) + itemName);
        }
    }

    /**
     * Reports a snapshot for one exact name and one prefix family and for nothing else; the answer
     * depends only on the name, not on current subscriptions.
     */
    public boolean isSnapshotAvailable(String itemName) {
        if (itemName.equals(decryptString(-27888, 21456))){
            return true;
        } else if (itemName.startsWith(decryptString(-27883, 13925))){
            return true;
        }
        return false;
    }

    static boolean getEnabled() {
        return enabled;
    }

    /**
     * Lets a helper built with this provider read the provider's current listener, which is still
     * null if setListener has not run.
     */
    static ItemEventListener getListener(InternalDataProvider ip) {
        return ip.listener;
    }

    /**
     * Each pattern is compiled once and shared; Pattern instances can be used from several threads
     * at once.
     */
    static Pattern getValuePattern() {
        return valuePattern;
    }

    static Pattern getSubjectPattern() {
        return subjectPattern;
    }

    static Pattern getKeyPattern() {
        return keyPattern;
    }

    // Decodes (and caches) the string-table entry selected by "what", using "len" as the key
    private static String decryptString(int what, int len) {
        // XORs what with 0x9306 and keeps the low 16 bits. For what = -27898 the low 16 bits are
        // 0x9306, giving index 0. Values -27904 to -27873 give indices 0 to 31, and -27866 and
        // -27865 give 32 and 33, so every call in this class stays inside the 34-entry table.
        int index = (what ^ 0x00009306) & 0xFFFF;
        // An unfilled slot yields an empty string, and nothing is cached for it.
        if (strings[index] == null) return "";
        // The cache is keyed by index alone, so the first len used for a slot decides its cached
        // text; each what must always be paired with the same len.
        if (decodedCache[index] == null) {
            final char c[] = strings[index].toCharArray();
            int xorbyte;
            // key byte chosen by the first character of the entry
            switch (c[0] & 0xFF) {
                case 0: xorbyte = 99; break;
                case 1: xorbyte = 213; break;
                case 2: xorbyte = 224; break;
                case 3: xorbyte = 69; break;
                case 4: xorbyte = 87; break;
                case 5: xorbyte = 81; break;
                case 6: xorbyte = 24; break;
                case 7: xorbyte = 183; break;
                case 8: xorbyte = 106; break;
                case 9: xorbyte = 239; break;
                case 10: xorbyte = 247; break;
                case 11: xorbyte = 207; break;
                case 12: xorbyte = 142; break;
                case 13: xorbyte = 149; break;
                case 14: xorbyte = 88; break;
                case 15: xorbyte = 252; break;
                case 16: xorbyte = 255; break;
                case 17: xorbyte = 38; break;
                case 18: xorbyte = 230; break;
                case 19: xorbyte = 52; break;
                case 20: xorbyte = 184; break;
                case 21: xorbyte = 161; break;
                case 22: xorbyte = 185; break;
                case 23: xorbyte = 241; break;
                case 24: xorbyte = 86; break;
                case 25: xorbyte = 135; break;
                case 26: xorbyte = 243; break;
                case 27: xorbyte = 219; break;
                case 28: xorbyte = 95; break;
                case 29: xorbyte = 70; break;
                case 30: xorbyte = 245; break;
                case 31: xorbyte = 201; break;
                case 32: xorbyte = 20; break;
                case 33: xorbyte = 190; break;
                case 34: xorbyte = 28; break;
                case 35: xorbyte = 238; break;
                case 36: xorbyte = 123; break;
                case 37: xorbyte = 170; break;
                case 38: xorbyte = 177; break;
                case 39: xorbyte = 148; break;
                case 40: xorbyte = 225; break;
                case 41: xorbyte = 216; break;
                case 42: xorbyte = 128; break;
                case 43: xorbyte = 22; break;
                case 44: xorbyte = 217; break;
                case 45: xorbyte = 194; break;
                case 46: xorbyte = 202; break;
                case 47: xorbyte = 4; break;
                case 48: xorbyte = 231; break;
                case 49: xorbyte = 137; break;
                case 50: xorbyte = 60; break;
                case 51: xorbyte = 204; break;
                case 52: xorbyte = 141; break;
                case 53: xorbyte = 136; break;
                case 54: xorbyte = 174; break;
                case 55: xorbyte = 248; break;
                case 56: xorbyte = 17; break;
                case 57: xorbyte = 140; break;
                case 58: xorbyte = 158; break;
                case 59: xorbyte = 8; break;
                case 60: xorbyte = 19; break;
                case 61: xorbyte = 1; break;
                case 62: xorbyte = 223; break;
                case 63: xorbyte = 44; break;
                case 64: xorbyte = 244; break;
                case 65: xorbyte = 102; break;
                case 66: xorbyte = 172; break;
                case 67: xorbyte = 155; break;
                case 68: xorbyte = 84; break;
                case 69: xorbyte = 205; break;
                case 70: xorbyte = 210; break;
                case 71: xorbyte = 11; break;
                case 72: xorbyte = 35; break;
                case 73: xorbyte = 109; break;
                case 74: xorbyte = 39; break;
                case 75: xorbyte = 61; break;
                case 76: xorbyte = 193; break;
                case 77: xorbyte = 232; break;
                case 78: xorbyte = 143; break;
                case 79: xorbyte = 63; break;
                case 80: xorbyte = 47; break;
                case 81: xorbyte = 117; break;
                case 82: xorbyte = 195; break;
                case 83: xorbyte = 83; break;
                case 84: xorbyte = 139; break;
                case 85: xorbyte = 211; break;
                case 86: xorbyte = 197; break;
                case 87: xorbyte = 54; break;
                case 88: xorbyte = 150; break;
                case 89: xorbyte = 189; break;
                case 90: xorbyte = 65; break;
                case 91: xorbyte = 27; break;
                case 92: xorbyte = 130; break;
                case 93: xorbyte = 126; break;
                case 94: xorbyte = 129; break;
                case 95: xorbyte = 188; break;
                case 96: xorbyte = 212; break;
                case 97: xorbyte = 79; break;
                case 98: xorbyte = 112; break;
                case 99: xorbyte = 200; break;
                case 100: xorbyte = 154; break;
                case 101: xorbyte = 209; break;
                case 102: xorbyte = 114; break;
                case 103: xorbyte = 146; break;
                case 104: xorbyte = 13; break;
                case 105: xorbyte = 164; break;
                case 106: xorbyte = 234; break;
                case 107: xorbyte = 215; break;
                case 108: xorbyte = 72; break;
                case 109: xorbyte = 178; break;
                case 110: xorbyte = 55; break;
                case 111: xorbyte = 71; break;
                case 112: xorbyte = 37; break;
                case 113: xorbyte = 233; break;
                case 114: xorbyte = 175; break;
                case 115: xorbyte = 203; break;
                case 116: xorbyte = 134; break;
                case 117: xorbyte = 25; break;
                case 118: xorbyte = 6; break;
                case 119: xorbyte = 119; break;
                case 120: xorbyte = 180; break;
                case 121: xorbyte = 218; break;
                case 122: xorbyte = 206; break;
                case 123: xorbyte = 246; break;
                case 124: xorbyte = 118; break;
                case 125: xorbyte = 64; break;
                case 126: xorbyte = 226; break;
                case 127: xorbyte = 41; break;
                case 128: xorbyte = 221; break;
                case 129: xorbyte = 91; break;
                case 130: xorbyte = 80; break;
                case 131: xorbyte = 228; break;
                case 132: xorbyte = 145; break;
                case 133: xorbyte = 56; break;
                case 134: xorbyte = 176; break;
                case 135: xorbyte = 34; break;
                case 136: xorbyte = 240; break;
                case 137: xorbyte = 96; break;
                case 138: xorbyte = 42; break;
                case 139: xorbyte = 253; break;
                case 140: xorbyte = 157; break;
                case 141: xorbyte = 103; break;
                case 142: xorbyte = 58; break;
                case 143: xorbyte = 2; break;
                case 144: xorbyte = 82; break;
                case 145: xorbyte = 94; break;
                case 146: xorbyte = 127; break;
                case 147: xorbyte = 46; break;
                case 148: xorbyte = 187; break;
                case 149: xorbyte = 159; break;
                case 150: xorbyte = 5; break;
                case 151: xorbyte = 151; break;
                case 152: xorbyte = 105; break;
                case 153: xorbyte = 199; break;
                case 154: xorbyte = 90; break;
                case 155: xorbyte = 75; break;
                case 156: xorbyte = 32; break;
                case 157: xorbyte = 66; break;
                case 158: xorbyte = 76; break;
                case 159: xorbyte = 7; break;
                case 160: xorbyte = 167; break;
                case 161: xorbyte = 133; break;
                case 162: xorbyte = 74; break;
                case 163: xorbyte = 3; break;
                case 164: xorbyte = 101; break;
                case 165: xorbyte = 237; break;
                case 166: xorbyte = 85; break;
                case 167: xorbyte = 48; break;
                case 168: xorbyte = 191; break;
                case 169: xorbyte = 67; break;
                case 170: xorbyte = 111; break;
                case 171: xorbyte = 124; break;
                case 172: xorbyte = 16; break;
                case 173: xorbyte = 93; break;
                case 174: xorbyte = 162; break;
                case 175: xorbyte = 15; break;
                case 176: xorbyte = 50; break;
                case 177: xorbyte = 144; break;
                case 178: xorbyte = 220; break;
                case 179: xorbyte = 236; break;
                case 180: xorbyte = 53; break;
                case 181: xorbyte = 192; break;
                case 182: xorbyte = 9; break;
                case 183: xorbyte = 97; break;
                case 184: xorbyte = 57; break;
                case 185: xorbyte = 160; break;
                case 186: xorbyte = 242; break;
                case 187: xorbyte = 49; break;
                case 188: xorbyte = 68; break;
                case 189: xorbyte = 12; break;
                case 190: xorbyte = 21; break;
                case 191: xorbyte = 107; break;
                case 192: xorbyte = 51; break;
                case 193: xorbyte = 214; break;
                case 194: xorbyte = 181; break;
                case 195: xorbyte = 23; break;
                case 196: xorbyte = 138; break;
                case 197: xorbyte = 26; break;
                case 198: xorbyte = 179; break;
                case 199: xorbyte = 182; break;
                case 200: xorbyte = 152; break;
                case 201: xorbyte = 169; break;
                case 202: xorbyte = 249; break;
                case 203: xorbyte = 153; break;
                case 204: xorbyte = 198; break;
                case 205: xorbyte = 100; break;
                case 206: xorbyte = 108; break;
                case 207: xorbyte = 18; break;
                case 208: xorbyte = 78; break;
                case 209: xorbyte = 208; break;
                case 210: xorbyte = 235; break;
                case 211: xorbyte = 168; break;
                case 212: xorbyte = 31; break;
                case 213: xorbyte = 10; break;
                case 214: xorbyte = 251; break;
                case 215: xorbyte = 14; break;
                case 216: xorbyte = 92; break;
                case 217: xorbyte = 29; break;
                case 218: xorbyte = 43; break;
                case 219: xorbyte = 33; break;
                case 220: xorbyte = 250; break;
                case 221: xorbyte = 229; break;
                case 222: xorbyte = 113; break;
                case 223: xorbyte = 196; break;
                case 224: xorbyte = 131; break;
                case 225: xorbyte = 121; break;
                case 226: xorbyte = 104; break;
                case 227: xorbyte = 62; break;
                case 228: xorbyte = 0; break;
                case 229: xorbyte = 132; break;
                case 230: xorbyte = 186; break;
                case 231: xorbyte = 30; break;
                case 232: xorbyte = 173; break;
                case 233: xorbyte = 59; break;
                case 234: xorbyte = 125; break;
                case 235: xorbyte = 122; break;
                case 236: xorbyte = 120; break;
                case 237: xorbyte = 73; break;
                case 238: xorbyte = 36; break;
                case 239: xorbyte = 115; break;
                case 240: xorbyte = 171; break;
                case 241: xorbyte = 110; break;
                case 242: xorbyte = 166; break;
                case 243: xorbyte = 98; break;
                case 244: xorbyte = 222; break;
                case 245: xorbyte = 254; break;
                case 246: xorbyte = 40; break;
                case 247: xorbyte = 45; break;
                case 248: xorbyte = 227; break;
                case 249: xorbyte = 147; break;
                case 250: xorbyte = 156; break;
                case 251: xorbyte = 163; break;
                case 252: xorbyte = 89; break;
                case 253: xorbyte = 77; break;
                case 254: xorbyte = 165; break;
                default: xorbyte = 116; break;
            }
            // Low byte of len minus the key byte, wrapped into 0..255. With len = -27666, len &
            // 0xFFFF is 0x93EE, so the low byte is 238; a key byte of 250 gives -12, which is
            // corrected to 244.
            int seedfirst = (len & 0xFF) - xorbyte;
            if (seedfirst < 0)
                seedfirst += 256;
            // Same step for the high byte of the low 16 bits; for len = -27666 that byte is 0x93,
            // that is 147.
            int seedsecond = ((len & 0xFFFF) >>> 8) - xorbyte;
            if(seedsecond < 0)
                seedsecond += 256;

            // Even positions use the first seed and odd positions the second, each as an
            // independent running key.
            for(int i=0; i < c.length; i++) {
                if (i%2 == 0) {
                    c[i] ^= seedfirst;
                    // The next seed is the seed rotated right by three within 8 bits, XORed with
                    // the character just decoded; seed 1, for example, rotates to 32 before that
                    // XOR. Because each key depends on decoded output, the characters must be
                    // processed in order from the first.
                    seedfirst = ((seedfirst >>> 3) | (seedfirst << 5)) ^ c[i];
                    // Keeps the seed in 0..255; the left shift, and any character above 255, would
                    // otherwise leave higher bits set.
                    seedfirst = seedfirst & 0xFF;
                } else {
                    c[i] ^= seedsecond;
                    seedsecond = ((seedsecond >>> 3) | (seedsecond << 5)) ^ c[i];
                    seedsecond = seedsecond & 0xFF;
                }
            }
            // Interned and stored, so later calls for this slot skip the decoding.
            decodedCache[index] = new String(c).intern();
        }
        return decodedCache[index];
    }
}
