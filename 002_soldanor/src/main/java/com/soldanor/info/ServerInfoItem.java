/*
 * Publishes server status to a client through an ItemEventListener: each method fills a fresh
 * String-to-String map and hands it, with an item handle, to smartUpdate. Instances report
 * periodic statistics through the StatsReporter methods, formatting counters, decimals and a
 * timestamp while holding a lock on the date format. The static methods publish one-off maps read
 * from the server, edition-details and server-socket MBeans that EventsRegistry returns. Every map
 * key, and several fixed values, come from decodeString, which decodes entries of the table built
 * by the static initializer on first use. A static test-mode flag, switched on in that
 * initializer, changes which optional fields the static methods add and whether sendClientLibs
 * publishes one library or all of them.
 */
package com.soldanor.info;

import com.soldanor.core.config.ServerConfig;
import com.soldanor.init.Initializer;
import com.soldanor.stats.EventsRegistry;
import com.soldanor.stats.StatsReporter;
import com.soldanor.stats.StatsSnapshot;
import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.jmx.EditionDetailsMBean;
import com.soldanor.jmx.ServerMBean;
import com.soldanor.jmx.ServerSocketMBean;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ServerInfoItem pubblica verso il client, come aggiornamenti di item, le statistiche del server,
 * i dati di edizione e licenza e le informazioni sui server socket.
 */
public class ServerInfoItem implements StatsReporter {
    /**
     * Receives every map this instance publishes through publishStats; the static methods take
     * their listener as a parameter instead of using this one.
     */
    private final ItemEventListener listener;
    /**
     * Stored by the constructor and returned unchanged by getName; nothing else in the class reads
     * it.
     */
    private final String itemName;
    /**
     * Formats the snapshot timestamp and also serves as the lock in fillStats for all three
     * formatters, since SimpleDateFormat and DecimalFormat keep working state between calls and
     * must not be used by two threads at once.
     */
    private final SimpleDateFormat dateFormat;
    
    /**
     * Formats the amount values with a pattern taken from the string table and the fixed
     * separators set in the constructor; assigned only there.
     */
    private DecimalFormat countFormat;
    
    /**
     * Formats the decimal values and shares its separator symbols with countFormat.
     */
    private DecimalFormat decimalFormat;
    
    /**
     * Starts false, is set by close and is read, negated, by isActive.
     */
    private boolean closed;
    /**
     * Opaque handle given back to smartUpdate with every map this instance publishes, so the
     * listener can tell which item an update belongs to.
     */
    private final Object itemHandle;

    /**
     * Holds the 163 entries still in encoded form, as the static initializer leaves them;
     * decodeString reads from it but never writes to it.
     */
    private static final String[] encryptedStrings;
    /**
     * Cache of decoded entries with the same length as the encoded table; a null slot means that
     * entry has not been requested yet.
     */
    private static final String[] decodedStrings;

    // Builds the table of encoded strings from two packed blocks
    static {
        // Sized to match decodedStrings; count is the next free slot and keeps rising across both
        // blocks, so the second block's entries follow the first block's.
        String[] strings = new String[163];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // This runs before the testMode declaration further down, and that declaration has no
        // initializer, so the true set here is the value the class starts with.
        setTestMode(true);
        // The first piece of each block has a fixed length; the length of every later piece is
        // read from the data itself.
        int partLength = 4;
        // Starts one before the block so the increment at the top of the loop lands on index 0 for
        // the first piece.
        int position = -1;
        int key = 89;
        boolean secondBlock = false;
        while (true) {
            // For every piece after the first, this steps over the length character that precedes
            // it.
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask depends on the character's position inside the piece and repeats every
                // seven characters, so the same plain character gives different encoded characters
                // at different positions.
                switch (i % 7) {
                    case 0:
                        mask = 7;
                        break;
                    case 1:
                        mask = 21;
                        break;
                    case 2:
                        mask = 108;
                        break;
                    case 3:
                        mask = 72;
                        break;
                    case 4:
                        mask = 57;
                        break;
                    case 5:
                        mask = 10;
                        break;
                    default:
                        mask = 33;
                        break;
                }
                // Each character is XORed with the block key combined with its position mask; XOR
                // undoes itself, so this one step turns encoded text back into plain text.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            // Interning lets equal entries share one String instance across the whole program.
            strings[count++] = new String(chars).intern();
            // After the piece, position points at the length character of the next piece, if the
            // block has one.
            position += partLength;
            if (position < dataLength) {
                // The char value of that character is used directly as the next piece's length.
                partLength = data.charAt(position);
                continue;
            }
            // Reached when a block is used up; the first time it switches to the second block, the
            // second time it ends the loop.
            if (secondBlock) {
                break;
            }
            // The second block has its own starting length and key, and its entries are appended
            // after those of the first block.
            data = "";
            dataLength = "".length();
            partLength = 8;
            position = -1;
            key = 11;
            secondBlock = true;
        }
        // From here on the encoded table is only read.
        encryptedStrings = strings;
        // Left with all slots null; decodeString fills each one the first time its entry is asked
        // for.
        decodedStrings = new String[163];
    }
    
    /**
     * Stores the listener, name and handle and builds three formatters whose patterns come from
     * the string table; the formatters then live as long as the item and are reused for every
     * published snapshot.
     */
    public ServerInfoItem(String itemName, ItemEventListener listener, Object itemHandle) {
        super();
        
        this.dateFormat = new SimpleDateFormat(decodeString(-19055, -23427));
        
        this.itemName = itemName;
        this.itemHandle = itemHandle;
        this.listener = listener;
        
        // Only the grouping and decimal separators are fixed here, while a no-argument
        // DecimalFormatSymbols takes its other symbols from the default locale, so grouping and
        // decimal marks come out as ',' and '.' under any locale.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        symbols.setDecimalSeparator('.');
        // The pattern comes from the string table; setDecimalFormatSymbols afterwards replaces the
        // locale symbols the pattern constructor picked up.
        this.countFormat = new DecimalFormat(decodeString(-19014, -21041));
        this.countFormat.setDecimalFormatSymbols(symbols);
        
        // Same separator set as countFormat, so the two formatters differ only in their patterns.
        this.decimalFormat = new DecimalFormat(decodeString(-19027, 15898));
        this.decimalFormat.setDecimalFormatSymbols(symbols);
        this.closed = false;
    }

    /**
     * Only marks the item closed; no resource is released, and from then on isActive reports
     * false.
     */
    public void close() {
        this.closed = true;
    }

    @Override
    public String getName() {
        return itemName;
    }

    @Override
    public boolean isActive() {
        return !this.closed;
    }

    @Override
    public void publishStats(StatsSnapshot statsSnapshot) {
        // A fresh map for each call, so maps handed to the listener earlier are not written again
        // by this class.
        HashMap<String, String> contents = new HashMap<String, String>();
        this.fillStats(contents, statsSnapshot);
        // Passes false as the last argument, like sendFeatureInfo, sendClientLibs and sendLimits,
        // whereas sendServerInfo and sendServerSocketInfo pass true.
        this.listener.smartUpdate(this.itemHandle, contents, false);
    }

    /**
     * Makes 54 puts into the given map: 41 plain values as text, five decimals through
     * decimalFormat, seven amounts through countFormat and the timestamp through dateFormat;
     * overriding it changes what publishStats sends.
     */
    protected void fillStats(HashMap<String, String> contents, StatsSnapshot statsSnapshot) {
        // Read once before the lock, so the check after the block uses the mode seen on entry even
        // if setTestMode runs while the map is being filled.
        boolean testFlag = isTestMode();
        // The lock is per instance, so two items never block each other, while two threads
        // publishing through the same item take turns on its formatters.
        synchronized (this.dateFormat) {
            // String concatenation turns the value into text through String.valueOf, so a getter
            // that returns a null object stores the text "null" rather than failing.
            contents.put(decodeString(-19134, -30901), "" + statsSnapshot.getValue1());
            contents.put(decodeString(-19133, -30798), "" + statsSnapshot.getValue2());
            contents.put(decodeString(-19161, 9319), "" + statsSnapshot.getValue3());
            contents.put(decodeString(-19132, 1392), "" + statsSnapshot.getValue4());
            contents.put(decodeString(-19176, -19040), "" + statsSnapshot.getValue5());
            contents.put(decodeString(-19119, 24103), "" + statsSnapshot.getValue6());
            contents.put(decodeString(-19195, -2210), "" + statsSnapshot.getValue7());
            contents.put(decodeString(-19159, -5731), "" + statsSnapshot.getValue8());
            contents.put(decodeString(-19082, 29874), "" + statsSnapshot.getValue9());
            contents.put(decodeString(-19154, 496), "" + statsSnapshot.getValue10());
            contents.put(decodeString(-19031, -8252), "" + statsSnapshot.getValue11());
            contents.put(decodeString(-19136, 30874), "" + statsSnapshot.getValue12());
            contents.put(decodeString(-19194, -14936), "" + statsSnapshot.getValue13());
            contents.put(decodeString(-19128, -22238), "" + statsSnapshot.getValue14());
            contents.put(decodeString(-19137, 32300), "" + statsSnapshot.getValue15());
            contents.put(decodeString(-19074, -26214), "" + statsSnapshot.getValue16());
            contents.put(decodeString(-19023, -24798), "" + statsSnapshot.getValue17());
            contents.put(decodeString(-19013, -23743), "" + statsSnapshot.getValue18());
            contents.put(decodeString(-19095, 4524), "" + statsSnapshot.getValue19());
            contents.put(decodeString(-19186, 4310), "" + statsSnapshot.getValue20());
            contents.put(decodeString(-19022, -25740), "" + statsSnapshot.getValue21());
            contents.put(decodeString(-19108, 8630), "" + statsSnapshot.getValue22());
            contents.put(decodeString(-19093, -30875), "" + statsSnapshot.getValue23());
            contents.put(decodeString(-19036, 18092), "" + statsSnapshot.getValue24());
            contents.put(decodeString(-19083, -32592), "" + statsSnapshot.getValue25());
            contents.put(decodeString(-19096, 5950), "" + statsSnapshot.getValue26());
            contents.put(decodeString(-19182, -30950), "" + statsSnapshot.getValue27());
            contents.put(decodeString(-19178, -14183), "" + statsSnapshot.getValue28());
            // Decimal values go through decimalFormat, whose pattern decides the number of
            // fraction digits and the rounding.
            contents.put(decodeString(-19199, -3997), decimalFormat.format(statsSnapshot.getDecimalValue1()));
            contents.put(decodeString(-19109, -3322), decimalFormat.format(statsSnapshot.getDecimalValue2()));
            contents.put(decodeString(-19100, 28207), decimalFormat.format(statsSnapshot.getDecimalValue3()));
            contents.put(decodeString(-19012, -17574), "" + statsSnapshot.getValue29());
            contents.put(decodeString(-19021, -17062), "" + statsSnapshot.getValue30());
            contents.put(decodeString(-19086, 861), "" + statsSnapshot.getValue31());
            contents.put(decodeString(-19105, 11956), "" + statsSnapshot.getValue32());
            contents.put(decodeString(-19130, -3946), "" + statsSnapshot.getValue33());
            // Amounts go through countFormat, which uses the fixed ',' grouping separator set in
            // the constructor.
            contents.put(decodeString(-19158, 1708), countFormat.format(statsSnapshot.getAmount1()));
            contents.put(decodeString(-19197, 6017), countFormat.format(statsSnapshot.getAmount2()));
            contents.put(decodeString(-19151, -2073), countFormat.format(statsSnapshot.getAmount3()));
            contents.put(decodeString(-19170, 23947), countFormat.format(statsSnapshot.getAmount4()));
            contents.put(decodeString(-19146, -31307), decimalFormat.format(statsSnapshot.getDecimalValue4()));
            contents.put(decodeString(-19102, 30892), "" + statsSnapshot.getValue34());
            contents.put(decodeString(-19114, -4879), "" + statsSnapshot.getValue35());
            contents.put(decodeString(-19143, -9765), countFormat.format(statsSnapshot.getAmount5()));
            contents.put(decodeString(-19169, 17523), countFormat.format(statsSnapshot.getAmount6()));
            contents.put(decodeString(-19017, 15148), "" + statsSnapshot.getValue36());
            contents.put(decodeString(-19039, -7000), "" + statsSnapshot.getValue37());
            contents.put(decodeString(-19009, 12950), decimalFormat.format(statsSnapshot.getDecimalValue5()));
            contents.put(decodeString(-19033, -29131), "" + statsSnapshot.getValue38());
            contents.put(decodeString(-19157, -4670), "" + statsSnapshot.getValue39());
            contents.put(decodeString(-19196, 2260), countFormat.format(statsSnapshot.getAmount7()));
            contents.put(decodeString(-19121, -5060), "" + statsSnapshot.getValue40());
            contents.put(decodeString(-19191, 6750), "" + statsSnapshot.getValue41());
            // The timestamp is the last entry and the only one that uses dateFormat, the object
            // the block is locked on.
            contents.put(decodeString(-19135, -30227), dateFormat.format(statsSnapshot.getTimestamp()));
        }
        // Runs only with test mode off, after the lock is released and every entry is in the map;
        // the argument is a new one-element array each time.
        if (!testFlag) {
            Initializer.check(new int[1]);
        }
    }

    
    /**
     * Publishes edition, version, license type, client id, host address and name, startup time and
     * instance information from the server MBean; when the MBean is missing it still publishes,
     * with an empty map.
     */
    public static void sendServerInfo(ItemEventListener listener, Object itemHandle) {
        HashMap<String, String> contents = new HashMap<String, String>();
        
        ServerMBean server = EventsRegistry.getServerMBean();

        // Every field depends on the MBean, so nothing is added when EventsRegistry has none
        // registered.
        if (server != null) {
            contents.put(decodeString(-19177, -21706), server.getLSEdition());
            contents.put(decodeString(-19018, -26043), server.getLSVersion());
            contents.put(decodeString(-19175, 23733), server.getLSLicenseType());
            contents.put(decodeString(-19037, 18366), server.getLSClientId());
            contents.put(decodeString(-19077, -15666), server.getLocalHostIP());
            contents.put(decodeString(-19123, 16666), server.getLocalHostname());
            // Stores the numeric getTime() value of the startup time as decimal text rather than a
            // formatted date.
            contents.put(decodeString(-19147, 7782), "" + server.getStartupTime().getTime());
            // Concatenation makes a null instanceInfo appear as the text "null".
            contents.put(decodeString(-19160, 18117), "" + ServerConfig.instanceInfo);
        }
        // Passes true as the last argument, unlike the statistics and limits updates.
        listener.smartUpdate(itemHandle, contents, true);
    }

    /**
     * Resolves the text for one feature: a non-null value is returned as is; otherwise a feature
     * in the disabled list gives "", and any other gives the table's default text. For example a
     * null value for a key present in disabledFeatures returns "". The list must be non-null
     * whenever featureValue is null.
     */
    private static String valueOrDefault(String featureKey, String featureValue, List<String> disabledFeatures) {
        if (featureValue != null) {
            return featureValue;
        }
        // Checked only after the value, so a disabled feature that still has a value reports that
        // value.
        if (disabledFeatures.contains(featureKey)) {
            return "";
        }
        return decodeString(-19091, -6088);
    }

    /**
     * Resolves the text for a key looked up in a map, with one extra case: when the key is absent
     * but the map holds a particular key from the string table, the result is "" whatever the
     * disabled list says. A key that is present but mapped to null falls through to the checks at
     * the end.
     */
    private static String lookupValue(String featureKey, Map<String, String> features, List<String> disabledFeatures) {
        boolean testFlag = isTestMode();
        String toVal = null;

        // A present key wins, even when its value is null; a null value then falls through to the
        // checks below.
        if (features.containsKey(featureKey)) {
            toVal = features.get(featureKey);
        } else if (features.containsKey(decodeString(-19162, -1275))) {
            // Both branches end in "": with test mode off the "" is set here; with test mode on
            // toVal stays null and the disabled check below returns "".
            if (disabledFeatures.contains(featureKey)) {
                toVal = null;
                if (!testFlag) {
                    toVal = "";
                }
            } else {
                toVal = "";
            }
        }
        // toVal is still null here when the key was absent and the special key was absent too, or
        // when the key mapped to null.
        if (toVal != null) {
            return toVal;
        }
        if (disabledFeatures.contains(featureKey)) {
            return "";
        }
        // The default text here comes from a different table entry than the one valueOrDefault
        // uses.
        return decodeString(-19030, -9248);
    }

    /**
     * Publishes one map for a feature, and only when both MBeans exist and the feature has an
     * extended name; in every other case no update is sent at all. The map holds the key, license
     * type, value and the edition or license-type fields that match the server.
     */
    public static void sendFeatureInfo(ItemEventListener listener, Object itemHandle, String stringLicenseType, String featureKey, String featureValue) {
        boolean testFlag = isTestMode();
        EditionDetailsMBean eMB = EventsRegistry.getEditionDetailsMBean();
        ServerMBean sERVER = EventsRegistry.getServerMBean();
        // The list is null only when eMB is null, and then the check below skips everything, so
        // valueOrDefault never receives a null list.
        List<String> disabledFeatures = eMB != null ? eMB.getFeaturesDisablebByConf() : null;
        if (eMB != null && sERVER != null) {
            Map<String, String> hM = eMB.getExtendedNames();
            // An unknown key sends nothing, unlike sendServerInfo, which publishes an empty map.
            if (hM.containsKey(featureKey)) {
                HashMap<String, String> contents = new HashMap<String, String>();
                contents.put(decodeString(-19107, 29969), featureKey);
                contents.put(decodeString(-19179, -26270), stringLicenseType);
                // stringLicenseType must be non-null; this comparison is case-sensitive, while the
                // server comparisons below ignore case.
                if (stringLicenseType.equals(decodeString(-19020, -7134))) {
                    contents.put(decodeString(-19025, -8178), hM.get(featureKey));
                    contents.put(decodeString(-19193, 5044), decodeString(-19016, -13573));
                }
                // Stored even when featureValue is null, and such a value then reaches
                // valueOrDefault, which resolves it through the disabled list.
                contents.put(decodeString(-19166, 32188), featureValue);

                // only the first matching edition or license type is reported
                licenseCheck: {
                    // The edition check is separate from the license-type checks; each match adds
                    // one field, and a break only happens in test mode, so with test mode off
                    // every comparison below is evaluated and each match adds its own field.
                    if (sERVER.getLSEdition().equalsIgnoreCase(decodeString(-19089, -28221))) {
                        contents.put(decodeString(-19085, 14056), valueOrDefault(featureKey, featureValue, disabledFeatures));
                        if (testFlag) {
                            break licenseCheck;
                        }
                    }
                    // Read once and reused for all seven comparisons, so every check sees the same
                    // license type.
                    String lsLicenseType = sERVER.getLSLicenseType();
                    if (lsLicenseType.equalsIgnoreCase(decodeString(-19090, 4693))) {
                        contents.put(decodeString(-19075, 3493), valueOrDefault(featureKey, featureValue, disabledFeatures));
                        if (testFlag) {
                            break licenseCheck;
                        }
                    }
                    if (lsLicenseType.equalsIgnoreCase(decodeString(-19181, -16982))) {
                        contents.put(decodeString(-19019, 8842), valueOrDefault(featureKey, featureValue, disabledFeatures));
                        if (testFlag) {
                            break licenseCheck;
                        }
                    }
                    if (lsLicenseType.equalsIgnoreCase(decodeString(-19010, -10839))) {
                        contents.put(decodeString(-19079, -18379), valueOrDefault(featureKey, featureValue, disabledFeatures));
                        if (testFlag) {
                            break licenseCheck;
                        }
                    }
                    if (lsLicenseType.equalsIgnoreCase(decodeString(-19110, 15921))) {
                        contents.put(decodeString(-19192, 2256), valueOrDefault(featureKey, featureValue, disabledFeatures));
                        if (testFlag) {
                            break licenseCheck;
                        }
                    }
                    if (lsLicenseType.equalsIgnoreCase(decodeString(-19122, -29487))) {
                        contents.put(decodeString(-19084, -22203), valueOrDefault(featureKey, featureValue, disabledFeatures));
                        if (testFlag) {
                            break licenseCheck;
                        }
                    }
                    if (lsLicenseType.equalsIgnoreCase(decodeString(-19112, 28982))) {
                        contents.put(decodeString(-19171, -2345), valueOrDefault(featureKey, featureValue, disabledFeatures));
                        if (testFlag) {
                            break licenseCheck;
                        }
                    }
                    // The last comparison needs no break, since the labeled block ends right after
                    // it.
                    if (lsLicenseType.equalsIgnoreCase(decodeString(-19129, 31544))) {
                        contents.put(decodeString(-19184, 7459), valueOrDefault(featureKey, featureValue, disabledFeatures));
                    }
                }
                // The map is published whichever comparisons matched, including none of them.
                listener.smartUpdate(itemHandle, contents, false);
            }
        }
    }

    /**
     * Walks the edition's client libraries and publishes one map for each library that has an
     * extended name, numbering those maps from 1; with test mode off it returns after the first
     * published map.
     */
    public static void sendClientLibs(ItemEventListener listener, Object itemHandle) {
        // Holds the inverse of the test flag, so the !notTestFlag breaks below fire exactly when
        // test mode is on, as in the other methods.
        boolean notTestFlag = isNotTestMode();
        EditionDetailsMBean editionDetailsMBean = EventsRegistry.getEditionDetailsMBean();
        if (editionDetailsMBean != null) {
            Map<String, String> versionsMap = editionDetailsMBean.getMaxVersionsAllowed();
            Map<String, String> extendedNames = editionDetailsMBean.getExtendedNames();
            List<String> disabledFeatures = editionDetailsMBean.getFeaturesDisablebByConf();
            List<String> clientLibs = editionDetailsMBean.getClientLibs();
            ServerMBean serverMBean = EventsRegistry.getServerMBean();
            // Only versionsMap and the server MBean are checked; clientLibs and extendedNames are
            // used without a check, so they must be non-null when this point is reached.
            if (versionsMap != null && serverMBean != null) {
                // Counts published libraries only; libraries without an extended name do not use
                // up a number.
                int index = 1;
                for (String clientLib : clientLibs) {
                    // A map is built for every library, but only those with an extended name are
                    // published; for the others it is dropped.
                    HashMap<String, String> contents = new HashMap<String, String>();
                    contents.put(decodeString(-19088, 7536), clientLib);
                    contents.put(decodeString(-19094, 31498), decodeString(-19168, -25327));
                    if (extendedNames.containsKey(clientLib)) {
                        contents.put(decodeString(-19115, 18790), extendedNames.get(clientLib));
                        contents.put(decodeString(-19101, -15346), versionsMap.get(clientLib));
                        // Post-increment, so the first published library carries "1" and the next
                        // "2".
                        contents.put(decodeString(-19026, -20460), "" + index++);

                        // only the first matching edition or license type is reported
                        licenseCheck: {
                            // Uses versionsMap.get, which gives null for a library missing from
                            // the map and lets valueOrDefault decide through the disabled list.
                            if (serverMBean.getLSEdition().equalsIgnoreCase(decodeString(-19038, 32149))) {
                                contents.put(decodeString(-19187, -4259), valueOrDefault(clientLib, versionsMap.get(clientLib), disabledFeatures));
                                if (!notTestFlag) {
                                    break licenseCheck;
                                }
                            }
                            String lsLicenseType = serverMBean.getLSLicenseType();
                            if (lsLicenseType.equalsIgnoreCase(decodeString(-19098, -6804))) {
                                // The only branch that uses lookupValue, so here a library missing
                                // from versionsMap gives "" whenever that map holds the special
                                // key checked in lookupValue.
                                contents.put(decodeString(-19152, 9521), lookupValue(clientLib, versionsMap, disabledFeatures));
                                if (!notTestFlag) {
                                    break licenseCheck;
                                }
                            }
                            if (lsLicenseType.equalsIgnoreCase(decodeString(-19167, 6307))) {
                                contents.put(decodeString(-19029, 12266), valueOrDefault(clientLib, versionsMap.get(clientLib), disabledFeatures));
                                if (!notTestFlag) {
                                    break licenseCheck;
                                }
                            }
                            if (lsLicenseType.equalsIgnoreCase(decodeString(-19032, -27912))) {
                                contents.put(decodeString(-19125, -31204), valueOrDefault(clientLib, versionsMap.get(clientLib), disabledFeatures));
                                if (!notTestFlag) {
                                    break licenseCheck;
                                }
                            }
                            if (lsLicenseType.equalsIgnoreCase(decodeString(-19087, 11706))) {
                                contents.put(decodeString(-19188, -17167), valueOrDefault(clientLib, versionsMap.get(clientLib), disabledFeatures));
                                if (!notTestFlag) {
                                    break licenseCheck;
                                }
                            }
                            if (lsLicenseType.equalsIgnoreCase(decodeString(-19126, -32353))) {
                                contents.put(decodeString(-19140, -13352), valueOrDefault(clientLib, versionsMap.get(clientLib), disabledFeatures));
                                if (!notTestFlag) {
                                    break licenseCheck;
                                }
                            }
                            if (lsLicenseType.equalsIgnoreCase(decodeString(-19099, 12726))) {
                                contents.put(decodeString(-19163, -31646), valueOrDefault(clientLib, versionsMap.get(clientLib), disabledFeatures));
                                if (!notTestFlag) {
                                    break licenseCheck;
                                }
                            }
                            if (lsLicenseType.equalsIgnoreCase(decodeString(-19056, -26911))) {
                                contents.put(decodeString(-19156, -10393), valueOrDefault(clientLib, versionsMap.get(clientLib), disabledFeatures));
                            }
                        }
                        // For libraries A, B and C where only A and C have extended names, test
                        // mode on publishes A with index 1 and C with index 2; test mode off
                        // publishes A and returns.
                        listener.smartUpdate(itemHandle, contents, false);
                        if (notTestFlag) {
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Publishes the edition's limits as one map: maximum users, a version limit or availability
     * field for each client platform, switches for optional features, expiry date, message rate
     * and license validation type; it publishes even when the details MBean is missing, then with
     * an empty map.
     */
    public static void sendLimits(ItemEventListener listener, Object itemHandle) {
        boolean testFlag = isTestMode();
        HashMap<String, String> contents = new HashMap<String, String>();
        EditionDetailsMBean details = EventsRegistry.getEditionDetailsMBean();
        // With no details MBean every block is skipped and the empty map below is still sent.
        if (details != null) {
            // Concatenation stores the user limit as decimal text.
            contents.put(decodeString(-19150, 32059), "" + details.getMaxUsersAllowed());

            nodeJs: {
                // Each platform block works the same way: a non-null maximum version is stored
                // under one key, and in test mode that ends the block; otherwise a second key is
                // set from the disabled-by-configuration flag.
                if (details.getNodeJSMaxVersionAllowed() != null) {
                    contents.put(decodeString(-19092, 7798), "" + details.getNodeJSMaxVersionAllowed());
                    if (testFlag) {
                        break nodeJs;
                    }
                }
                if (details.isAndroidDisabledByConf()) {
                    contents.put(decodeString(-19117, 10643), "");
                    // With test mode off the "" just written is replaced at once, so a disabled
                    // platform ends up with the same default text as an enabled one; only test
                    // mode keeps the "".
                    if (!testFlag) {
                        contents.put(decodeString(-19117, 10643), decodeString(-19091, -6088));
                    }
                } else {
                    contents.put(decodeString(-19117, 10643), decodeString(-19091, -6088));
                }
            }

            android: {
                // Same pattern as the first block, with its own pair of keys, so each platform
                // adds one or two entries.
                if (details.getAndroidMaxVersionAllowed() != null) {
                    contents.put(decodeString(-19172, -28969), "" + details.getAndroidMaxVersionAllowed());
                    if (testFlag) {
                        break android;
                    }
                }
                if (details.isAndroidDisabledByConf()) {
                    contents.put(decodeString(-19111, -2665), "");
                    if (!testFlag) {
                        contents.put(decodeString(-19111, -2665), decodeString(-19091, -6088));
                    }
                } else {
                    contents.put(decodeString(-19111, -2665), decodeString(-19091, -6088));
                }
            }

            ios: {
                // Each block reads its own disabled flag from the details MBean.
                if (details.getiOSMaxVersionAllowed() != null) {
                    contents.put(decodeString(-19138, -13446), "" + details.getiOSMaxVersionAllowed());
                    if (testFlag) {
                        break ios;
                    }
                }
                if (details.isiOSDisabledByConf()) {
                    contents.put(decodeString(-19118, 6614), "");
                    if (!testFlag) {
                        contents.put(decodeString(-19118, 6614), decodeString(-19091, -6088));
                    }
                } else {
                    contents.put(decodeString(-19118, 6614), decodeString(-19091, -6088));
                }
            }

            flash: {
                // A version limit and the availability field can both be present only with test
                // mode off.
                if (details.getFlashMaxVersionAllowed() != null) {
                    contents.put(decodeString(-19153, -9256), "" + details.getFlashMaxVersionAllowed());
                    if (testFlag) {
                        break flash;
                    }
                }
                if (details.isFlashDisabledByConf()) {
                    contents.put(decodeString(-19190, -11849), "");
                    if (!testFlag) {
                        contents.put(decodeString(-19190, -11849), decodeString(-19091, -6088));
                    }
                } else {
                    contents.put(decodeString(-19190, -11849), decodeString(-19091, -6088));
                }
            }

            flex: {
                if (details.getFlexMaxVersionAllowed() != null) {
                    contents.put(decodeString(-19173, -13892), "" + details.getFlexMaxVersionAllowed());
                    if (testFlag) {
                        break flex;
                    }
                }
                if (details.isFlexDisabledByConf()) {
                    contents.put(decodeString(-19183, -7141), "");
                    if (!testFlag) {
                        contents.put(decodeString(-19183, -7141), decodeString(-19091, -6088));
                    }
                } else {
                    contents.put(decodeString(-19183, -7141), decodeString(-19091, -6088));
                }
            }

            silverLight: {
                if (details.getSilverLightMaxVersionAllowed() != null) {
                    contents.put(decodeString(-19185, -14725), "" + details.getSilverLightMaxVersionAllowed());
                    if (testFlag) {
                        break silverLight;
                    }
                }
                if (details.isSilverLightDisabledByConf()) {
                    contents.put(decodeString(-19149, -9062), "");
                    if (!testFlag) {
                        contents.put(decodeString(-19149, -9062), decodeString(-19091, -6088));
                    }
                } else {
                    contents.put(decodeString(-19149, -9062), decodeString(-19091, -6088));
                }
            }

            javaSE: {
                if (details.getJavaSEMaxVersionAllowed() != null) {
                    contents.put(decodeString(-19076, 28708), "" + details.getJavaSEMaxVersionAllowed());
                    if (testFlag) {
                        break javaSE;
                    }
                }
                if (details.isJavaSEDisabledByConf()) {
                    contents.put(decodeString(-19078, 7242), "");
                    if (!testFlag) {
                        contents.put(decodeString(-19078, 7242), decodeString(-19091, -6088));
                    }
                } else {
                    contents.put(decodeString(-19078, 7242), decodeString(-19091, -6088));
                }
            }

            pcl: {
                if (details.getPCLMaxVersionAllowed() != null) {
                    contents.put(decodeString(-19124, -22372), "" + details.getPCLMaxVersionAllowed());
                    if (testFlag) {
                        break pcl;
                    }
                }
                if (details.isPCLDisabledByConf()) {
                    contents.put(decodeString(-19073, -12129), "");
                    if (!testFlag) {
                        contents.put(decodeString(-19073, -12129), decodeString(-19091, -6088));
                    }
                } else {
                    contents.put(decodeString(-19073, -12129), decodeString(-19091, -6088));
                }
            }

            unity: {
                if (details.getUnityMaxVersionAllowed() != null) {
                    contents.put(decodeString(-19035, -18658), "" + details.getUnityMaxVersionAllowed());
                    if (testFlag) {
                        break unity;
                    }
                }
                if (details.isUnityDisabledByConf()) {
                    contents.put(decodeString(-19116, -411), "");
                    if (!testFlag) {
                        contents.put(decodeString(-19116, -411), decodeString(-19091, -6088));
                    }
                } else {
                    contents.put(decodeString(-19116, -411), decodeString(-19091, -6088));
                }
            }

            dotNetStandard: {
                if (details.getDotNetStandardMaxVersionAllowed() != null) {
                    contents.put(decodeString(-19189, 22450), "" + details.getDotNetStandardMaxVersionAllowed());
                    if (testFlag) {
                        break dotNetStandard;
                    }
                }
                if (details.isDotNetStandardDisabledByConf()) {
                    contents.put(decodeString(-19106, 5189), "");
                    if (!testFlag) {
                        contents.put(decodeString(-19106, 5189), decodeString(-19091, -6088));
                    }
                } else {
                    contents.put(decodeString(-19106, 5189), decodeString(-19091, -6088));
                }
            }

            osx: {
                if (details.getOSXMaxVersionAllowed() != null) {
                    contents.put(decodeString(-19080, 10821), "" + details.getOSXMaxVersionAllowed());
                    if (testFlag) {
                        break osx;
                    }
                }
                if (details.isOSXDisabledByConf()) {
                    contents.put(decodeString(-19034, 32084), "");
                    if (!testFlag) {
                        contents.put(decodeString(-19034, 32084), decodeString(-19091, -6088));
                    }
                } else {
                    contents.put(decodeString(-19034, 32084), decodeString(-19091, -6088));
                }
            }

            tvOS: {
                if (details.gettvOSMaxVersionAllowed() != null) {
                    contents.put(decodeString(-19198, -13202), "" + details.gettvOSMaxVersionAllowed());
                    if (testFlag) {
                        break tvOS;
                    }
                }
                if (details.istvOSDisabledByConf()) {
                    contents.put(decodeString(-19104, 10453), "");
                    if (!testFlag) {
                        contents.put(decodeString(-19104, 10453), decodeString(-19091, -6088));
                    }
                } else {
                    contents.put(decodeString(-19104, 10453), decodeString(-19091, -6088));
                }
            }

            watchOS: {
                if (details.getwatchOSMaxVersionAllowed() != null) {
                    contents.put(decodeString(-19165, -6756), "" + details.getwatchOSMaxVersionAllowed());
                    if (testFlag) {
                        break watchOS;
                    }
                }
                if (details.iswatchOSDisabledByConf()) {
                    contents.put(decodeString(-19127, -15729), "");
                    if (!testFlag) {
                        contents.put(decodeString(-19127, -15729), decodeString(-19091, -6088));
                    }
                } else {
                    contents.put(decodeString(-19127, -15729), decodeString(-19091, -6088));
                }
            }

            blackBerry: {
                if (details.getBlackBerryMaxVersionAllowed() != null) {
                    contents.put(decodeString(-19142, -10062), "" + details.getBlackBerryMaxVersionAllowed());
                    if (testFlag) {
                        break blackBerry;
                    }
                }
                if (details.isBBDisabledByConf()) {
                    contents.put(decodeString(-19145, 19739), "");
                    if (!testFlag) {
                        contents.put(decodeString(-19145, 19739), decodeString(-19091, -6088));
                    }
                } else {
                    contents.put(decodeString(-19145, 19739), decodeString(-19091, -6088));
                }
            }

            javaME: {
                if (details.getJavaMEMaxVersionAllowed() != null) {
                    contents.put(decodeString(-19040, -23080), "" + details.getJavaMEMaxVersionAllowed());
                    if (testFlag) {
                        break javaME;
                    }
                }
                if (details.isJavaMEDisabledByConf()) {
                    contents.put(decodeString(-19103, -1844), "");
                    if (!testFlag) {
                        contents.put(decodeString(-19103, -1844), decodeString(-19091, -6088));
                    }
                } else {
                    contents.put(decodeString(-19103, -1844), decodeString(-19091, -6088));
                }
            }

            generic: {
                if (details.getGenericMaxVersionAllowed() != null) {
                    contents.put(decodeString(-19200, 16061), "" + details.getGenericMaxVersionAllowed());
                    if (testFlag) {
                        break generic;
                    }
                }
                if (details.isGenericDisabledByConf()) {
                    contents.put(decodeString(-19131, 23218), "");
                    if (!testFlag) {
                        contents.put(decodeString(-19131, 23218), decodeString(-19091, -6088));
                    }
                } else {
                    contents.put(decodeString(-19131, 23218), decodeString(-19091, -6088));
                }
            }

            mpn: {
                // HashMap accepts null values, so a disabled feature is published with a null
                // value under one key; with test mode on that is all, otherwise the allowed flag
                // is added as well under a different key.
                if (details.isMPNDisabledByConf()) {
                    contents.put(decodeString(-19113, 13983), null);
                    if (testFlag) {
                        break mpn;
                    }
                }
                // A boolean concatenated into "true" or "false".
                contents.put(decodeString(-19139, -31707), "" + details.isMPNAllowed());
            }
            
            // Stored whatever the blocks above did; concatenation gives "null" when the expiry
            // date is null.
            contents.put(decodeString(-19081, 17382), "" + details.getExpiryDate());
            
            maxMsgRate: {
                // A reduced rate is stored as a prefix from the string table followed by the rate;
                // with test mode off the plain rate is added under another key too.
                if (details.isMaxMsgRateReducedByConf()) {
                    contents.put(decodeString(-19148, 27707), decodeString(-19144, -721) + details.getMaxMsgRate());
                    if (testFlag) {
                        break maxMsgRate;
                    }
                }
                // Reached when the rate is not reduced, or when it is and test mode is off.
                contents.put(decodeString(-19054, -10273), "" + details.getMaxMsgRate());
            }
            
            bandwidthControl: {
                // Same shape as the MPN block: null entry when disabled, allowed flag otherwise or
                // additionally with test mode off.
                if (details.isBandwidthControlDisabledByConf()) {
                    contents.put(decodeString(-19174, 14106), null);
                    if (testFlag) {
                        break bandwidthControl;
                    }
                }
                contents.put(decodeString(-19180, -30171), "" + details.isBandwidthControlAllowed());
            }
            
            tls: {
                // Same shape again for the TLS switch, with its own pair of keys.
                if (details.isTLSDisabledByConf()) {
                    contents.put(decodeString(-19141, -13997), null);
                    if (testFlag) {
                        break tls;
                    }
                }
                contents.put(decodeString(-19120, 26918), "" + details.isTLSAllowed());
            }
            
            jmx: {
                // Same shape for the JMX switch.
                if (details.isJMXDisabledByConf()) {
                    contents.put(decodeString(-19011, -20409), null);
                    if (testFlag) {
                        break jmx;
                    }
                }
                contents.put(decodeString(-19164, 19622), "" + details.isJMXAllowed());
            }
            
            // The last field, written in every case where the details MBean exists.
            contents.put(decodeString(-19155, 24901), "" + details.getLicenseValidationType());
        }
        // Always sent, with false as the last argument, even when the map is empty.
        listener.smartUpdate(itemHandle, contents, false);
    }

    /**
     * Publishes name, local port, local interface and SSL flag of the server socket registered
     * under itemName; an empty name or an unknown socket produces an empty map, which is still
     * sent.
     */
    public static void sendServerSocketInfo(String itemName, ItemEventListener listener, Object itemHandle) {
        HashMap<String, String> contents = new HashMap<String, String>();
        // An empty name skips the registry lookup altogether; itemName must be non-null.
        if (itemName.length() != 0) {
            ServerSocketMBean socketInfo = EventsRegistry.getServerSocketMBean(itemName);
            if (socketInfo != null) {
                contents.put(decodeString(-19097, -1739), socketInfo.getServerName());
                // getLocalPort and getIsSSL are dereferenced with toString, so both must return
                // non-null objects.
                contents.put(decodeString(-19015, 18878), socketInfo.getLocalPort().toString());
                contents.put(decodeString(-19028, 1803), socketInfo.getLocalInterface());
                contents.put(decodeString(-19024, -22375), socketInfo.getIsSSL().toString());
            }
        }
        // Passes true as the last argument, like sendServerInfo.
        listener.smartUpdate(itemHandle, contents, true);
    }

    /**
     * Shared by every instance and every static method; each method reads it once on entry and
     * uses that reading throughout its call.
     */
    private static boolean testMode;
    
    /**
     * Public and unguarded, so a change affects every later call of every method in the class.
     */
    public static void setTestMode(boolean testMode) {
        ServerInfoItem.testMode = testMode;
    }
    
    /**
     * Read at the start of fillStats, lookupValue, sendFeatureInfo and sendLimits.
     */
    public static boolean isTestMode() {
        return testMode;
    }

    /**
     * Used by sendClientLibs, where the negated sense selects the same breaks as the other
     * methods.
     */
    public static boolean isNotTestMode() {
        return !isTestMode();
    }

    // Decodes and caches an entry of the string table; the id selects the entry, the seed gives the keys
    private static String decodeString(int id, int seed) {
        // The table slot comes from the id alone: XOR with a constant, then the low 16 bits; every
        // id a caller passes must land on a slot from 0 to 162.
        int index = (id ^ 0xffffb530) & 0xffff;
        // Decoding happens once per slot; later calls return the cached string.
        if (decodedStrings[index] == null) {
            // toCharArray returns a new array, so the encoded table entry itself is left
            // unchanged.
            char[] chars = encryptedStrings[index].toCharArray();
            int shift;
            // The shift is chosen by the low byte of the first encoded character through a fixed
            // 256-case table and is a value from 0 to 255; the first character is itself decoded
            // by the loop below.
            switch (chars[0] & 0xff) {
                case 0: shift = 251; break;
                case 1: shift = 129; break;
                case 2: shift = 162; break;
                case 3: shift = 160; break;
                case 4: shift = 74; break;
                case 5: shift = 220; break;
                case 6: shift = 165; break;
                case 7: shift = 85; break;
                case 8: shift = 161; break;
                case 9: shift = 247; break;
                case 10: shift = 86; break;
                case 11: shift = 59; break;
                case 12: shift = 218; break;
                case 13: shift = 177; break;
                case 14: shift = 123; break;
                case 15: shift = 57; break;
                case 16: shift = 146; break;
                case 17: shift = 190; break;
                case 18: shift = 173; break;
                case 19: shift = 212; break;
                case 20: shift = 134; break;
                case 21: shift = 42; break;
                case 22: shift = 24; break;
                case 23: shift = 234; break;
                case 24: shift = 225; break;
                case 25: shift = 108; break;
                case 26: shift = 29; break;
                case 27: shift = 127; break;
                case 28: shift = 135; break;
                case 29: shift = 207; break;
                case 30: shift = 232; break;
                case 31: shift = 245; break;
                case 32: shift = 7; break;
                case 33: shift = 111; break;
                case 34: shift = 46; break;
                case 35: shift = 140; break;
                case 36: shift = 109; break;
                case 37: shift = 47; break;
                case 38: shift = 213; break;
                case 39: shift = 143; break;
                case 40: shift = 136; break;
                case 41: shift = 222; break;
                case 42: shift = 12; break;
                case 43: shift = 64; break;
                case 44: shift = 254; break;
                case 45: shift = 60; break;
                case 46: shift = 44; break;
                case 47: shift = 32; break;
                case 48: shift = 248; break;
                case 49: shift = 153; break;
                case 50: shift = 230; break;
                case 51: shift = 236; break;
                case 52: shift = 2; break;
                case 53: shift = 115; break;
                case 54: shift = 167; break;
                case 55: shift = 82; break;
                case 56: shift = 142; break;
                case 57: shift = 67; break;
                case 58: shift = 241; break;
                case 59: shift = 205; break;
                case 60: shift = 78; break;
                case 61: shift = 141; break;
                case 62: shift = 40; break;
                case 63: shift = 19; break;
                case 64: shift = 13; break;
                case 65: shift = 3; break;
                case 66: shift = 100; break;
                case 67: shift = 252; break;
                case 68: shift = 117; break;
                case 69: shift = 107; break;
                case 70: shift = 22; break;
                case 71: shift = 15; break;
                case 72: shift = 209; break;
                case 73: shift = 21; break;
                case 74: shift = 204; break;
                case 75: shift = 23; break;
                case 76: shift = 71; break;
                case 77: shift = 183; break;
                case 78: shift = 5; break;
                case 79: shift = 116; break;
                case 80: shift = 163; break;
                case 81: shift = 37; break;
                case 82: shift = 90; break;
                case 83: shift = 126; break;
                case 84: shift = 96; break;
                case 85: shift = 246; break;
                case 86: shift = 68; break;
                case 87: shift = 79; break;
                case 88: shift = 175; break;
                case 89: shift = 193; break;
                case 90: shift = 158; break;
                case 91: shift = 133; break;
                case 92: shift = 81; break;
                case 93: shift = 113; break;
                case 94: shift = 103; break;
                case 95: shift = 51; break;
                case 96: shift = 102; break;
                case 97: shift = 137; break;
                case 98: shift = 255; break;
                case 99: shift = 169; break;
                case 100: shift = 118; break;
                case 101: shift = 242; break;
                case 102: shift = 195; break;
                case 103: shift = 8; break;
                case 104: shift = 88; break;
                case 105: shift = 201; break;
                case 106: shift = 250; break;
                case 107: shift = 150; break;
                case 108: shift = 83; break;
                case 109: shift = 119; break;
                case 110: shift = 253; break;
                case 111: shift = 122; break;
                case 112: shift = 231; break;
                case 113: shift = 181; break;
                case 114: shift = 106; break;
                case 115: shift = 139; break;
                case 116: shift = 27; break;
                case 117: shift = 219; break;
                case 118: shift = 63; break;
                case 119: shift = 170; break;
                case 120: shift = 125; break;
                case 121: shift = 43; break;
                case 122: shift = 80; break;
                case 123: shift = 104; break;
                case 124: shift = 101; break;
                case 125: shift = 28; break;
                case 126: shift = 131; break;
                case 127: shift = 89; break;
                case 128: shift = 84; break;
                case 129: shift = 215; break;
                case 130: shift = 147; break;
                case 131: shift = 124; break;
                case 132: shift = 178; break;
                case 133: shift = 211; break;
                case 134: shift = 223; break;
                case 135: shift = 4; break;
                case 136: shift = 197; break;
                case 137: shift = 238; break;
                case 138: shift = 186; break;
                case 139: shift = 149; break;
                case 140: shift = 6; break;
                case 141: shift = 69; break;
                case 142: shift = 216; break;
                case 143: shift = 156; break;
                case 144: shift = 151; break;
                case 145: shift = 54; break;
                case 146: shift = 224; break;
                case 147: shift = 184; break;
                case 148: shift = 73; break;
                case 149: shift = 99; break;
                case 150: shift = 152; break;
                case 151: shift = 144; break;
                case 152: shift = 249; break;
                case 153: shift = 56; break;
                case 154: shift = 120; break;
                case 155: shift = 95; break;
                case 156: shift = 121; break;
                case 157: shift = 18; break;
                case 158: shift = 75; break;
                case 159: shift = 210; break;
                case 160: shift = 30; break;
                case 161: shift = 198; break;
                case 162: shift = 92; break;
                case 163: shift = 53; break;
                case 164: shift = 36; break;
                case 165: shift = 244; break;
                case 166: shift = 87; break;
                case 167: shift = 110; break;
                case 168: shift = 55; break;
                case 169: shift = 45; break;
                case 170: shift = 203; break;
                case 171: shift = 214; break;
                case 172: shift = 34; break;
                case 173: shift = 62; break;
                case 174: shift = 191; break;
                case 175: shift = 227; break;
                case 176: shift = 192; break;
                case 177: shift = 226; break;
                case 178: shift = 61; break;
                case 179: shift = 97; break;
                case 180: shift = 208; break;
                case 181: shift = 49; break;
                case 182: shift = 221; break;
                case 183: shift = 65; break;
                case 184: shift = 38; break;
                case 185: shift = 58; break;
                case 186: shift = 240; break;
                case 187: shift = 239; break;
                case 188: shift = 180; break;
                case 189: shift = 72; break;
                case 190: shift = 76; break;
                case 191: shift = 0; break;
                case 192: shift = 187; break;
                case 193: shift = 132; break;
                case 194: shift = 154; break;
                case 195: shift = 35; break;
                case 196: shift = 168; break;
                case 197: shift = 174; break;
                case 198: shift = 39; break;
                case 199: shift = 98; break;
                case 200: shift = 1; break;
                case 201: shift = 41; break;
                case 202: shift = 77; break;
                case 203: shift = 20; break;
                case 204: shift = 25; break;
                case 205: shift = 182; break;
                case 206: shift = 17; break;
                case 207: shift = 155; break;
                case 208: shift = 166; break;
                case 209: shift = 172; break;
                case 210: shift = 199; break;
                case 211: shift = 52; break;
                case 212: shift = 50; break;
                case 213: shift = 48; break;
                case 214: shift = 93; break;
                case 215: shift = 9; break;
                case 216: shift = 94; break;
                case 217: shift = 189; break;
                case 218: shift = 105; break;
                case 219: shift = 33; break;
                case 220: shift = 14; break;
                case 221: shift = 157; break;
                case 222: shift = 114; break;
                case 223: shift = 91; break;
                case 224: shift = 194; break;
                case 225: shift = 130; break;
                case 226: shift = 31; break;
                case 227: shift = 128; break;
                case 228: shift = 228; break;
                case 229: shift = 10; break;
                case 230: shift = 200; break;
                case 231: shift = 196; break;
                case 232: shift = 171; break;
                case 233: shift = 229; break;
                case 234: shift = 112; break;
                case 235: shift = 66; break;
                case 236: shift = 145; break;
                case 237: shift = 235; break;
                case 238: shift = 11; break;
                case 239: shift = 217; break;
                case 240: shift = 16; break;
                case 241: shift = 206; break;
                case 242: shift = 233; break;
                case 243: shift = 26; break;
                case 244: shift = 243; break;
                case 245: shift = 70; break;
                case 246: shift = 179; break;
                case 247: shift = 159; break;
                case 248: shift = 185; break;
                case 249: shift = 138; break;
                case 250: shift = 164; break;
                case 251: shift = 176; break;
                case 252: shift = 148; break;
                case 253: shift = 202; break;
                case 254: shift = 237; break;
                default: shift = 188; break;
            }
            // The even key is the seed's low byte minus the shift, wrapped into 0 to 255; for
            // example a low byte of 10 with a shift of 20 gives -10, which becomes 246.
            int evenKey = (seed & 0xff) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // The odd key is built the same way from the seed's second byte, bits 8 to 15.
            int oddKey = ((seed & 0xffff) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions use separate key streams, so each stream advances only on its
            // own characters.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    // After a character is decoded, its key is rotated right by three bits within
                    // one byte and XORed with the decoded character; a key of 1 rotates to 32.
                    // Since each key depends on the text already decoded, decoding must run in
                    // order from index 0.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Only the first call for a slot uses the seed; a later call with the same id returns
            // this cached string whatever seed it passes.
            decodedStrings[index] = new String(chars).intern();
        }
        // Returns the cached string; callers compare and store it like any other string.
        return decodedStrings[index];
    }
}
