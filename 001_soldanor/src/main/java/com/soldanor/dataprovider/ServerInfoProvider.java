/*
 * Turns server statistics and management-bean data into maps of string fields and pushes each map
 * to an ItemEventListener through smartUpdate, together with the caller's context object. An
 * instance serves one named item: report builds a fresh map through fillValues and publishes it.
 * The static send methods look up the server, edition and socket beans through MBeanLocator and
 * publish maps of their own. Every map key, and several fallback values, comes from decode, which
 * reads the string table the static initializer unpacks once and keeps each result in cache. A
 * static guard array, read once at the start of most methods, decides whether branching blocks
 * stop at their first match or fill every matching branch.
 */
package com.soldanor.dataprovider;

import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.jmx.EditionDetailsMBean;
import com.soldanor.jmx.ServerMBean;
import com.soldanor.jmx.ServerSocketMBean;
import com.soldanor.init.Counter;
import com.soldanor.metrics.ItemStatistics;
import com.soldanor.metrics.MBeanLocator;
import com.soldanor.metrics.StatsReporter;
import com.soldanor.core.protocol.ServerConstants;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports server statistics to a data adapter listener and provides static entry points
 * that feed a listener with server, edition, client library, feature and listening port info.
 */
public class ServerInfoProvider
    implements StatsReporter {

    /**
     * Shared by all instances and all static methods. It starts as null and the static initializer
     * sets it to null again. Methods that consult it take one snapshot through getGuard at their
     * start, so a setGuard call made during a send does not change how that send branches.
     */
    private static Counter[] guard = null;

    /////////////////////////////////////////////////////////////////////////////////////
    // Members
    /////////////////////////////////////////////////////////////////////////////////////

    private final String name;
    /**
     * Receives every smartUpdate made by report; the static send methods take their listener as a
     * parameter instead.
     */
    private final ItemEventListener listener;
    /**
     * Starts false in the constructor and becomes true in close, and nothing here sets it back.
     * report publishes whatever its value, so callers check isClosed themselves.
     */
    private boolean closed;
    /**
     * Passed back unchanged as the first argument of each smartUpdate issued by report.
     */
    private final Object context;

    /**
     * Formats the date field in fillValues. It uses the JVM default locale and time zone, and
     * because SimpleDateFormat keeps mutable state, fillValues holds a lock on this object while
     * it formats.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(decode(31698, 25892));
    /**
     * Both number formats are built in the constructor with fixed separators. fillValues uses
     * numberFormat for some stats and decimalFormat for others, and it uses both under the
     * dateFormat lock.
     */
    private DecimalFormat decimalFormat;
    private DecimalFormat numberFormat;

    /**
     * Unpacked table indexed by slot, filled once by the static initializer; decode reads one
     * entry per call and unmasks it.
     */
    private static final String[] strings;
    /**
     * Per-slot memo of decode results, with the same length as strings. An entry stays null until
     * decode first fills that slot.
     */
    private static final String[] cache;

    // Unpacks the masked string table read by decode()
    static {
        // The table has 168 slots, matching cache, so every slot that decode computes from an id
        // must be below 168.
        String[] unpacked = new String[168];
        int count = 0;
        // Packed text format: a chunk of chunkLength characters starts one position past index,
        // and the character right after the chunk gives the next chunk's length. Trace: index -1
        // becomes 0, the chunk is substring(0, 15), index moves to 15, and charAt(15) is the next
        // length, so the next chunk starts at 16.
        String packed = "";
        int packedLength = "".length();
        // Clears the guard during class initialization, before any static method can run, so sends
        // start in the unguarded mode until setGuard is called.
        setGuard(null);
        char chunkLength = 15;
        int index = -1;
        while (true) {
            // The loop ends at once when the packed text is empty. Otherwise it ends after the
            // chunk whose end reaches packedLength.
            if (packed.isEmpty()) break;
            index++;
            // count carries across both loops, so the entries from the second packed text follow
            // those from the first. Chunks from the first text are unmasked with key 8.
            unpacked[count++] = unmask(packed.substring(index, index + chunkLength), 8);
            index += chunkLength;
            if (index >= packedLength) {
                break;
            }
            // The length is stored as a character, and its numeric code is the length of the next
            // chunk.
            chunkLength = packed.charAt(index);
        }
        packed = "";
        packedLength = "".length();
        // The second packed text starts with 7-character chunks and is unmasked with key 70. Its
        // entries fill the slots after those of the first text.
        chunkLength = 7;
        index = -1;
        while (true) {
            if (packed.isEmpty()) break;
            index++;
            unpacked[count++] = unmask(packed.substring(index, index + chunkLength), 70);
            index += chunkLength;
            if (index >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(index);
        }
        // strings keeps all 168 slots. Any slot no chunk reached stays null, and decode answers
        // such a slot without caching it.
        strings = unpacked;
        cache = new String[168];
    }


    /////////////////////////////////////////////////////////////////////////////////////
    // Constructor
    /////////////////////////////////////////////////////////////////////////////////////

    /**
     * Constructs the provider.
     * @param name the item name.
     * @param listener the data calls listener.
     * @param context the data calls context.
     */
    public ServerInfoProvider(String name, ItemEventListener listener, Object context) {

        this.name = name;
        this.context = context;
        this.listener = listener;

        // DecimalFormatSymbols() starts from the default locale. Fixing the grouping separator to
        // a comma and the decimal separator to a period keeps number text the same on any host
        // locale, while the other symbols still follow the locale.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        symbols.setDecimalSeparator('.');

        // The pattern is applied first and the symbols are set afterwards, which replaces the
        // locale symbols the format was built with. numberFormat is set up the same way.
        decimalFormat = new DecimalFormat(decode(31601, 25550));
        decimalFormat.setDecimalFormatSymbols(symbols);

        numberFormat = new DecimalFormat(decode(31711, 3143));
        numberFormat.setDecimalFormatSymbols(symbols);

        closed = false;
    }


    /////////////////////////////////////////////////////////////////////////////////////
    // Closing
    /////////////////////////////////////////////////////////////////////////////////////

    public void close() {
        // Repeated calls leave the flag true.
        closed = true;
    }


    /////////////////////////////////////////////////////////////////////////////////////
    // StatsReporter methods
    /////////////////////////////////////////////////////////////////////////////////////

    @Override
    public String getName() {

        return name;
    }

    @Override
    public boolean isClosed() {

        return closed;
    }

    /**
     * Publishes the provided statistics as an update of the item.
     * @param stats the provided raw stats.
     */
    @Override
    public void report(ItemStatistics stats) {

        // A fresh map for each report, so fields from an earlier report never carry into this one.
        // The map is handed to the listener and is not reused here.
        HashMap<String, String> nextState = new HashMap<>();

        // fillValues writes into the map handed to it, so a subclass override can add or change
        // fields before the map is published.
        fillValues(nextState, stats);

        // The third argument is false here, as in sendFeatureDetails, sendClientLibs and
        // sendEditionDetails; sendServerInfo and sendServerSocketInfo pass true.
        listener.smartUpdate(context, nextState, false);
    }


    /////////////////////////////////////////////////////////////////////////////////////
    // Helper Methods
    /////////////////////////////////////////////////////////////////////////////////////

    /**
     * Fills the given map with all the fields of the provided statistics.
     */
    protected void fillValues(HashMap<String, String> nextState, ItemStatistics stats) {

        // Guard snapshot taken before locking. It decides only whether the shared Counter is
        // incremented after the map is filled.
        Counter[] testStatus = getGuard();

        // The lock belongs to this instance and covers the three format objects, which are not
        // meant for concurrent use. Two providers do not block each other, because each has its
        // own dateFormat.
        synchronized (dateFormat) {
            // Plain stats become text through string concatenation, which gives the same text as
            // String.valueOf.
            nextState.put(decode(31718, -15184), stats.getStat01() + "");
            nextState.put(decode(31706, 20367), stats.getStat02() + "");
            nextState.put(decode(31704, -19318), stats.getStat03() + "");
            nextState.put(decode(31694, 15054), stats.getStat04() + "");
            nextState.put(decode(31514, -15897), stats.getStat05() + "");
            nextState.put(decode(31688, 19726), stats.getStat06() + "");
            nextState.put(decode(31563, 9203), stats.getStat07() + "");
            nextState.put(decode(31508, -25523), stats.getStat08() + "");
            nextState.put(decode(31699, -23798), stats.getStat09() + "");
            nextState.put(decode(31512, -16991), stats.getStat10() + "");
            nextState.put(decode(31686, -13747), stats.getStat11() + "");
            nextState.put(decode(31708, -18630), stats.getStat12() + "");
            nextState.put(decode(31498, -13753), stats.getStat13() + "");
            nextState.put(decode(31592, 29508), stats.getStat14() + "");
            nextState.put(decode(31585, -26777), stats.getStat15() + "");
            nextState.put(decode(31510, 31463), stats.getStat16() + "");
            nextState.put(decode(31567, 30040), stats.getStat17() + "");
            nextState.put(decode(31575, 8390), stats.getStat18() + "");
            nextState.put(decode(31520, 1486), stats.getStat19() + "");
            nextState.put(decode(31544, -32096), stats.getStat20() + "");
            nextState.put(decode(31587, -3696), stats.getStat21() + "");
            nextState.put(decode(31541, -32219), stats.getStat22() + "");
            nextState.put(decode(31527, 15518), stats.getStat23() + "");
            nextState.put(decode(31566, -13491), stats.getStat24() + "");
            nextState.put(decode(31607, -17469), stats.getStat25() + "");
            nextState.put(decode(31528, 3552), stats.getStat26() + "");
            nextState.put(decode(31681, 3865), stats.getStat27() + "");
            nextState.put(decode(31515, 11960), stats.getStat28() + "");
            // Stats 29, 30, 31, 41 and 48 go through numberFormat, and stats 37 to 40, 44, 45 and
            // 51 go through decimalFormat. Both formats use the comma and period set in the
            // constructor.
            nextState.put(decode(31505, 18136), numberFormat.format(stats.getStat29()));
            nextState.put(decode(31700, 27837), numberFormat.format(stats.getStat30()));
            nextState.put(decode(31507, 31385), numberFormat.format(stats.getStat31()));
            nextState.put(decode(31516, -6592), stats.getStat32() + "");
            nextState.put(decode(31714, 22920), stats.getStat33() + "");
            nextState.put(decode(31493, -21197), stats.getStat34() + "");
            nextState.put(decode(31685, 17558), stats.getStat35() + "");
            nextState.put(decode(31490, -26318), stats.getStat36() + "");
            nextState.put(decode(31558, -15463), decimalFormat.format(stats.getStat37()));
            nextState.put(decode(31492, -836), decimalFormat.format(stats.getStat38()));
            nextState.put(decode(31548, 15438), decimalFormat.format(stats.getStat39()));
            nextState.put(decode(31539, -27440), decimalFormat.format(stats.getStat40()));
            nextState.put(decode(31608, 13684), numberFormat.format(stats.getStat41()));
            nextState.put(decode(31683, -1242), stats.getStat42() + "");
            nextState.put(decode(31556, -16742), stats.getStat43() + "");
            nextState.put(decode(31577, -16216), decimalFormat.format(stats.getStat44()));
            nextState.put(decode(31576, -23816), decimalFormat.format(stats.getStat45()));
            nextState.put(decode(31513, -30057), stats.getStat46() + "");
            nextState.put(decode(31551, -15713), stats.getStat47() + "");
            nextState.put(decode(31702, -11718), numberFormat.format(stats.getStat48()));
            nextState.put(decode(31570, -9859), stats.getStat49() + "");
            nextState.put(decode(31562, 12107), stats.getStat50() + "");
            nextState.put(decode(31504, -2854), decimalFormat.format(stats.getStat51()));
            nextState.put(decode(31501, 3825), stats.getStat52() + "");
            nextState.put(decode(31597, -24047), stats.getStat53() + "");
            // Formatted last, with the same lock still held, because SimpleDateFormat keeps an
            // internal calendar that parallel calls would share.
            nextState.put(decode(31526, 4918), dateFormat.format(stats.getStatDate()));
        }

        // When a guard is set, each completed fill adds one to Counter's count through a separate
        // get and set.
        if (testStatus != null) {
            Counter.setCount(Counter.getCount() + 1);
        }
    }

    /**
     * Feeds the provided data adapter listener with the current server info.
     */
    public static void sendServerInfo(ItemEventListener listener, Object context) {

        // The map is created before the bean lookup, so when no server bean exists the listener
        // still gets an update, with an empty map.
        HashMap<String, String> state = new HashMap<>();
        ServerMBean server = MBeanLocator.getServerMBean();

        if (server != null) {
            // Bean values are stored as returned, and HashMap keeps a null from any getter as a
            // null value.
            state.put(decode(31533, -20395), server.getLSEdition());
            state.put(decode(31519, 20935), server.getLSVersion());

            state.put(decode(31560, 7944), server.getLSLicenseType());
            state.put(decode(31707, -28816), server.getLSClientId());
            state.put(decode(31547, 16081), server.getLocalHostIP());
            state.put(decode(31506, -9193), server.getLocalHostname());

            // The startup time is sent as the text of its getTime() value, so a null from
            // getStartupTime() throws here before any update is sent.
            state.put(decode(31584, -20935), server.getStartupTime().getTime() + "");
            state.put(decode(31546, 15624), ServerConstants.INFO + "");
        }

        //Items update
        listener.smartUpdate(context, state, true);
    }

    /**
     * Chooses the text for one field. It returns orig when orig is present. Otherwise it returns
     * an empty string when name is listed in listFD, and a fixed decoded fallback when it is not.
     * listFD is read only when orig is null, so it must be non-null in that case.
     */
    private static String pickValue(String name, String orig, List<String> listFD) {
        if (orig != null) {
            return orig;
        }
        else {
            // A name listed as disabled by configuration gets an empty value instead of the
            // fallback.
            if (listFD.contains(name)) {
                return "";
            }
            return decode(31716, 31420);
        }
    }

    /**
     * Looks up name in vMax first. If name is absent but vMax holds one particular decoded key, a
     * name listed in listFD gives null without a guard and an empty string with one, while an
     * unlisted name gives an empty string. A null result at that point, including a name mapped to
     * null, falls through to the same rule that pickValue uses.
     */
    private static String pickLimit(String name, Map<String, String> vMax, List<String> listFD) {
        Counter[] testStatus = getGuard();
        String maxValue = null;
        if (vMax.containsKey(name)) {
            maxValue = vMax.get(name);
        }
        else if (vMax.containsKey(decode(31692, -1691))) {
            // Both guard states end the same for a listed name. Without a guard, maxValue stays
            // null and the check below returns an empty string; with a guard, the empty string is
            // returned at once.
            if (listFD.contains(name)) {
                maxValue = null;
                if (testStatus != null) {
                    maxValue = "";
                }
            }
            else {
                maxValue = "";
            }
        }

        if (maxValue != null) {
            return maxValue;
        }
        else {
            // Reached when vMax lacks both name and the decoded key, or maps name to null; listFD
            // must be non-null here.
            if (listFD.contains(name)) {
                return "";
            }
            return decode(31588, 13299);
        }
    }

    /**
     * Feeds the provided data adapter listener with the info on the given feature.
     */
    public static void sendFeatureDetails(ItemEventListener listener, Object context, String feature, String fieldName, String fieldValue) {
        // Guard snapshot that controls whether the labeled block below stops at its first match.
        Counter[] testStatus = getGuard();
        EditionDetailsMBean edition = MBeanLocator.getEditionDetailsMBean();
        ServerMBean server = MBeanLocator.getServerMBean();
        // listFD is read before the null checks and is null only when the edition bean is missing,
        // in which case the method returns before using it.
        List<String> listFD = edition != null ? edition.getFeaturesDisablebByConf() : null;

        // Unlike sendServerInfo, a missing bean here means no update is sent at all.
        if ((edition == null) || (server == null)) {
            return;
        }

        Map<String, String> extNames = edition.getExtendedNames();
        // A field name without an extended name is dropped silently, also without an update.
        if (! extNames.containsKey(fieldName)) {
            return;
        }

        // The map holds only this feature's entries and is sent once, at the end.
        HashMap<String, String> state = new HashMap<>();
        state.put(decode(31553, 15314), fieldName);
        state.put(decode(31717, 737), feature);

        // feature must be non-null, because equals is called on it.
        if (feature.equals(decode(31491, 26493))) {
            state.put(decode(31690, 17057), extNames.get(fieldName));
            state.put(decode(31599, 22847), decode(31583, -31825));
        }

        // fieldValue may be null: HashMap stores it, and pickValue below turns a null value into
        // an empty or fallback string.
        state.put(decode(31689, 24857), fieldValue);

        // without a guard only the first matching entry is filled
        licenseCheck: {
            // The first test compares the server edition and the later tests compare the license
            // type. Every comparison ignores case and needs a non-null string. Each match writes
            // its own key, so with a guard all matches stay in the map.
            if (server.getLSEdition().equalsIgnoreCase(decode(31609, 27020))) {
                state.put(decode(31701, 3744), pickValue(fieldName, fieldValue, listFD));
                if (testStatus == null) {
                    break licenseCheck;
                }
            }

            // Read once and reused for all the later comparisons.
            String lt = server.getLSLicenseType();
            if (lt.equalsIgnoreCase(decode(31555, -6465))) {
                state.put(decode(31530, -27904), pickValue(fieldName, fieldValue, listFD));
                if (testStatus == null) {
                    break licenseCheck;
                }
            }

            if (lt.equalsIgnoreCase(decode(31545, -11497))) {
                state.put(decode(31596, 22473), pickValue(fieldName, fieldValue, listFD));
                if (testStatus == null) {
                    break licenseCheck;
                }
            }

            if (lt.equalsIgnoreCase(decode(31715, 16531))) {
                state.put(decode(31525, 20428), pickValue(fieldName, fieldValue, listFD));
                if (testStatus == null) {
                    break licenseCheck;
                }
            }

            if (lt.equalsIgnoreCase(decode(31684, -16621))) {
                state.put(decode(31497, -4940), pickValue(fieldName, fieldValue, listFD));
                if (testStatus == null) {
                    break licenseCheck;
                }
            }

            if (lt.equalsIgnoreCase(decode(31578, -7463))) {
                state.put(decode(31594, -27145), pickValue(fieldName, fieldValue, listFD));
                if (testStatus == null) {
                    break licenseCheck;
                }
            }

            if (lt.equalsIgnoreCase(decode(31540, 9099))) {
                state.put(decode(31606, 20604), pickValue(fieldName, fieldValue, listFD));
                if (testStatus == null) {
                    break licenseCheck;
                }
            }

            // The last test needs no break, because the block ends right after it. When no test
            // matches, the map carries no entry from this block.
            if (lt.equalsIgnoreCase(decode(31712, -7961))) {
                state.put(decode(31565, 20051), pickValue(fieldName, fieldValue, listFD));
            }
        }

        //Items update
        listener.smartUpdate(context, state, false);
    }

    /**
     * Feeds the provided data adapter listener with the client libs output for every
     * client lib.
     */
    public static void sendClientLibs(ItemEventListener listener, Object context) {
        // Besides controlling the labeled block, the guard also ends the loop after the first
        // published item.
        Counter[] testStatus = getGuard();
        EditionDetailsMBean edition = MBeanLocator.getEditionDetailsMBean();
        // A missing edition bean, version map or server bean returns without any update. fNames,
        // listFD and clientLibs are used without null checks.
        if (edition == null) {
            return;
        }

        Map<String, String> fVersions = edition.getMaxVersionsAllowed();
        Map<String, String> fNames = edition.getExtendedNames();
        List<String> listFD = edition.getFeaturesDisablebByConf();
        List<String> clientLibs = edition.getClientLibs();
        ServerMBean server = MBeanLocator.getServerMBean();

        if (fVersions == null) {
            return;
        }
        if (server == null) {
            return;
        }

        int rank = 1;
        // Without a guard, each client lib that has an extended name gets its own map and its own
        // smartUpdate.
        for (String fieldName : clientLibs) {
            HashMap<String, String> state = new HashMap<>();
            // These two entries are added before the name check, but a skipped name discards its
            // map without sending it.
            state.put(decode(31518, -12894), fieldName);
            state.put(decode(31579, -11699), decode(31534, -5047));
            // An unknown name is skipped before rank is read, so it consumes no rank.
            if (! fNames.containsKey(fieldName)) {
                continue;
            }
            state.put(decode(31682, 27965), fNames.get(fieldName));
            // fVersions.get may return null, which is stored as a null value.
            state.put(decode(31591, -24211), fVersions.get(fieldName));
            // rank advances only for published libs, so ranks stay consecutive. For libs a, b and
            // c, where b has no extended name, a gets 1 and c gets 2.
            state.put(decode(31697, -16414), (rank++) + "");

            // without a guard only the first matching entry is filled
            licenseCheck: {
                if (server.getLSEdition().equalsIgnoreCase(decode(31604, -30763))) {
                    state.put(decode(31568, 16681), pickValue(fieldName, fVersions.get(fieldName), listFD));
                    if (testStatus == null) {
                        break licenseCheck;
                    }
                }

                String lt = server.getLSLicenseType();
                if (lt.equalsIgnoreCase(decode(31554, 3372))) {
                    // This license type uses pickLimit over the whole version map, where the other
                    // branches use pickValue on the single version.
                    state.put(decode(31495, -2373), pickLimit(fieldName, fVersions, listFD));
                    if (testStatus == null) {
                        break licenseCheck;
                    }
                }

                if (lt.equalsIgnoreCase(decode(31543, 30834))) {
                    state.put(decode(31564, 27225), pickValue(fieldName, fVersions.get(fieldName), listFD));
                    if (testStatus == null) {
                        break licenseCheck;
                    }
                }

                if (lt.equalsIgnoreCase(decode(31559, 1231))) {
                    state.put(decode(31603, 22400), pickValue(fieldName, fVersions.get(fieldName), listFD));
                    if (testStatus == null) {
                        break licenseCheck;
                    }
                }

                if (lt.equalsIgnoreCase(decode(31602, -8299))) {
                    state.put(decode(31571, -6033), pickValue(fieldName, fVersions.get(fieldName), listFD));
                    if (testStatus == null) {
                        break licenseCheck;
                    }
                }

                if (lt.equalsIgnoreCase(decode(31488, -176))) {
                    state.put(decode(31580, -19519), pickValue(fieldName, fVersions.get(fieldName), listFD));
                    if (testStatus == null) {
                        break licenseCheck;
                    }
                }

                if (lt.equalsIgnoreCase(decode(31494, 11675))) {
                    state.put(decode(31561, 25592), pickValue(fieldName, fVersions.get(fieldName), listFD));
                    if (testStatus == null) {
                        break licenseCheck;
                    }
                }

                if (lt.equalsIgnoreCase(decode(31500, 3491))) {
                    state.put(decode(31600, -30120), pickValue(fieldName, fVersions.get(fieldName), listFD));
                }
            }
            //Single item update
            listener.smartUpdate(context, state, false);
            // With a guard, the method returns after the first published lib; without one, it goes
            // on through the rest of the list.
            if (testStatus != null) {
                return;
            }
        }
    }

    /**
     * Feeds the provided data adapter listener with the current values of the server edition info.
     */
    public static void sendEditionDetails(ItemEventListener listener, Object context) {
        // Guard snapshot that is read by every labeled block below and by the expiry branch.
        Counter[] testStatus = getGuard();
        HashMap<String, String> state = new HashMap<>();

        EditionDetailsMBean edition = MBeanLocator.getEditionDetailsMBean();
        // A missing edition bean still produces an update, with an empty map.
        if (edition != null) {
            state.put(decode(31595, 26835), edition.getLicenseValidationType() + "");
            // When a date is present, its text is sent, and the fallback is added under the second
            // key if a guard is set. When no date is present, only the fallback key is sent.
            if (edition.getExpiryDate() != null) {
                state.put(decode(31574, 13502), edition.getExpiryDate() + "");
                if (testStatus != null) {
                    state.put(decode(31695, 13234), decode(31588, 13299));
                }
            }
            else {
                // Same decode call as pickLimit's fallback, so both give the same cached string,
                // as do all the platform blocks below.
                state.put(decode(31695, 13234), decode(31588, 13299));
            }
            state.put(decode(31511, 2821), edition.getMaxUsersAllowed() + "");

            // without a guard each disabled check below is reached only when no value was set
            nodeJs: {
                // Each platform block below follows one pattern. Without a guard, a non-null
                // version sends only the version key, and a null version sends the disabled key:
                // empty when disabled by configuration, the fallback otherwise. With a guard, the
                // version key is sent when present, and the disabled key always ends as the
                // fallback because the empty value is overwritten.
                if (edition.getNodeJSMaxVersionAllowed() != null) {
                    state.put(decode(31524, -6844), edition.getNodeJSMaxVersionAllowed() + "");
                    if (testStatus == null) {
                        break nodeJs;
                    }
                }
                if (edition.isAndroidDisabledByConf()) {
                    state.put(decode(31573, 1096), "");
                    if (testStatus != null) {
                        state.put(decode(31573, 1096), decode(31588, 13299));
                    }
                }
                else {
                    state.put(decode(31573, 1096), decode(31588, 13299));
                }
            }

            android: {
                if (edition.getAndroidMaxVersionAllowed() != null) {
                    state.put(decode(31615, 32001), edition.getAndroidMaxVersionAllowed() + "");
                    if (testStatus == null) {
                        break android;
                    }
                }
                if (edition.isAndroidDisabledByConf()) {
                    state.put(decode(31503, 14201), "");
                    if (testStatus != null) {
                        state.put(decode(31503, 14201), decode(31588, 13299));
                    }
                }
                else {
                    state.put(decode(31503, 14201), decode(31588, 13299));
                }
            }

            ios: {
                if (edition.getiOSMaxVersionAllowed() != null) {
                    state.put(decode(31517, 825), edition.getiOSMaxVersionAllowed() + "");
                    if (testStatus == null) {
                        break ios;
                    }
                }
                if (edition.isiOSDisabledByConf()) {
                    state.put(decode(31569, 21871), "");
                    if (testStatus != null) {
                        state.put(decode(31569, 21871), decode(31588, 13299));
                    }
                }
                else {
                    state.put(decode(31569, 21871), decode(31588, 13299));
                }
            }

            flash: {
                if (edition.getFlashMaxVersionAllowed() != null) {
                    state.put(decode(31703, -20297), edition.getFlashMaxVersionAllowed() + "");
                    if (testStatus == null) {
                        break flash;
                    }
                }
                if (edition.isFlashDisabledByConf()) {
                    state.put(decode(31696, 24480), "");
                    if (testStatus != null) {
                        state.put(decode(31696, 24480), decode(31588, 13299));
                    }
                }
                else {
                    state.put(decode(31696, 24480), decode(31588, 13299));
                }
            }

            flex: {
                if (edition.getFlexMaxVersionAllowed() != null) {
                    state.put(decode(31523, -32484), edition.getFlexMaxVersionAllowed() + "");
                    if (testStatus == null) {
                        break flex;
                    }
                }
                if (edition.isFlexDisabledByConf()) {
                    state.put(decode(31496, -12233), "");
                    if (testStatus != null) {
                        state.put(decode(31496, -12233), decode(31588, 13299));
                    }
                }
                else {
                    state.put(decode(31496, -12233), decode(31588, 13299));
                }
            }

            silverLight: {
                if (edition.getSilverLightMaxVersionAllowed() != null) {
                    state.put(decode(31610, -2805), edition.getSilverLightMaxVersionAllowed() + "");
                    if (testStatus == null) {
                        break silverLight;
                    }
                }
                if (edition.isSilverLightDisabledByConf()) {
                    state.put(decode(31590, 12112), "");
                    if (testStatus != null) {
                        state.put(decode(31590, 12112), decode(31588, 13299));
                    }
                }
                else {
                    state.put(decode(31590, 12112), decode(31588, 13299));
                }
            }

            javaSE: {
                if (edition.getJavaSEMaxVersionAllowed() != null) {
                    state.put(decode(31613, -5867), edition.getJavaSEMaxVersionAllowed() + "");
                    if (testStatus == null) {
                        break javaSE;
                    }
                }
                if (edition.isJavaSEDisabledByConf()) {
                    state.put(decode(31529, -11618), "");
                    if (testStatus != null) {
                        state.put(decode(31529, -11618), decode(31588, 13299));
                    }
                }
                else {
                    state.put(decode(31529, -11618), decode(31588, 13299));
                }
            }

            python: {
                if (edition.getPythonMaxVersionAllowed() != null) {
                    state.put(decode(31522, -22356), edition.getPythonMaxVersionAllowed() + "");
                    if (testStatus == null) {
                        break python;
                    }
                }
                if (edition.isPythonDisabledByConf()) {
                    state.put(decode(31535, 3500), "");
                    if (testStatus != null) {
                        state.put(decode(31535, 3500), decode(31588, 13299));
                    }
                }
                else {
                    state.put(decode(31535, 3500), decode(31588, 13299));
                }
            }

            pcl: {
                if (edition.getPCLMaxVersionAllowed() != null) {
                    state.put(decode(31509, 29752), edition.getPCLMaxVersionAllowed() + "");
                    if (testStatus == null) {
                        break pcl;
                    }
                }
                if (edition.isPCLDisabledByConf()) {
                    state.put(decode(31693, 7793), "");
                    if (testStatus != null) {
                        state.put(decode(31693, 7793), decode(31588, 13299));
                    }
                }
                else {
                    state.put(decode(31693, 7793), decode(31588, 13299));
                }
            }

            unity: {
                if (edition.getUnityMaxVersionAllowed() != null) {
                    state.put(decode(31537, -8380), edition.getUnityMaxVersionAllowed() + "");
                    if (testStatus == null) {
                        break unity;
                    }
                }
                if (edition.isUnityDisabledByConf()) {
                    state.put(decode(31680, -6685), "");
                    if (testStatus != null) {
                        state.put(decode(31680, -6685), decode(31588, 13299));
                    }
                }
                else {
                    state.put(decode(31680, -6685), decode(31588, 13299));
                }
            }

            dotNetStandard: {
                if (edition.getDotNetStandardMaxVersionAllowed() != null) {
                    state.put(decode(31550, -6960), edition.getDotNetStandardMaxVersionAllowed() + "");
                    if (testStatus == null) {
                        break dotNetStandard;
                    }
                }
                if (edition.isDotNetStandardDisabledByConf()) {
                    state.put(decode(31581, 31979), "");
                    if (testStatus != null) {
                        state.put(decode(31581, 31979), decode(31588, 13299));
                    }
                }
                else {
                    state.put(decode(31581, 31979), decode(31588, 13299));
                }
            }

            osx: {
                if (edition.getOSXMaxVersionAllowed() != null) {
                    state.put(decode(31719, 30833), edition.getOSXMaxVersionAllowed() + "");
                    if (testStatus == null) {
                        break osx;
                    }
                }
                if (edition.isOSXDisabledByConf()) {
                    state.put(decode(31536, -9818), "");
                    if (testStatus != null) {
                        state.put(decode(31536, -9818), decode(31588, 13299));
                    }
                }
                else {
                    state.put(decode(31536, -9818), decode(31588, 13299));
                }
            }

            tvOS: {
                if (edition.gettvOSMaxVersionAllowed() != null) {
                    state.put(decode(31532, 27464), edition.gettvOSMaxVersionAllowed() + "");
                    if (testStatus == null) {
                        break tvOS;
                    }
                }
                if (edition.istvOSDisabledByConf()) {
                    state.put(decode(31687, -32574), "");
                    if (testStatus != null) {
                        state.put(decode(31687, -32574), decode(31588, 13299));
                    }
                }
                else {
                    state.put(decode(31687, -32574), decode(31588, 13299));
                }
            }

            watchOS: {
                if (edition.getwatchOSMaxVersionAllowed() != null) {
                    state.put(decode(31710, -27681), edition.getwatchOSMaxVersionAllowed() + "");
                    if (testStatus == null) {
                        break watchOS;
                    }
                }
                if (edition.iswatchOSDisabledByConf()) {
                    state.put(decode(31598, -14378), "");
                    if (testStatus != null) {
                        state.put(decode(31598, -14378), decode(31588, 13299));
                    }
                }
                else {
                    state.put(decode(31598, -14378), decode(31588, 13299));
                }
            }

            visionOS: {
                if (edition.getvisionOSMaxVersionAllowed() != null) {
                    state.put(decode(31521, 13681), edition.getvisionOSMaxVersionAllowed() + "");
                    if (testStatus == null) {
                        break visionOS;
                    }
                }
                if (edition.isvisionOSDisabledByConf()) {
                    state.put(decode(31542, 16501), "");
                    if (testStatus != null) {
                        state.put(decode(31542, 16501), decode(31588, 13299));
                    }
                }
                else {
                    state.put(decode(31542, 16501), decode(31588, 13299));
                }
            }

            blackBerry: {
                if (edition.getBlackBerryMaxVersionAllowed() != null) {
                    state.put(decode(31572, -4519), edition.getBlackBerryMaxVersionAllowed() + "");
                    if (testStatus == null) {
                        break blackBerry;
                    }
                }
                if (edition.isBBDisabledByConf()) {
                    state.put(decode(31593, -15396), "");
                    if (testStatus != null) {
                        state.put(decode(31593, -15396), decode(31588, 13299));
                    }
                }
                else {
                    state.put(decode(31593, -15396), decode(31588, 13299));
                }
            }

            javaME: {
                if (edition.getJavaMEMaxVersionAllowed() != null) {
                    state.put(decode(31691, -22826), edition.getJavaMEMaxVersionAllowed() + "");
                    if (testStatus == null) {
                        break javaME;
                    }
                }
                if (edition.isJavaMEDisabledByConf()) {
                    state.put(decode(31612, -23030), "");
                    if (testStatus != null) {
                        state.put(decode(31612, -23030), decode(31588, 13299));
                    }
                }
                else {
                    state.put(decode(31612, -23030), decode(31588, 13299));
                }
            }

            generic: {
                if (edition.getGenericMaxVersionAllowed() != null) {
                    state.put(decode(31611, 30549), edition.getGenericMaxVersionAllowed() + "");
                    if (testStatus == null) {
                        break generic;
                    }
                }
                if (edition.isGenericDisabledByConf()) {
                    state.put(decode(31549, -5930), "");
                    if (testStatus != null) {
                        state.put(decode(31549, -5930), decode(31588, 13299));
                    }
                }
                else {
                    state.put(decode(31549, -5930), decode(31588, 13299));
                }
            }

            mpn: {
                // The feature blocks follow a second pattern. When disabled by configuration, a
                // null value goes under one key and, without a guard, the allowed flag is left
                // out. Otherwise, or with a guard, the flag is also sent as text. The bandwidth,
                // TLS and JMX blocks repeat this pattern.
                if (edition.isMPNDisabledByConf()) {
                    // Stored as a null value, which HashMap accepts.
                    state.put(decode(31552, -31766), null);
                    if (testStatus == null) {
                        break mpn;
                    }
                }
                state.put(decode(31502, 24517), edition.isMPNAllowed() + "");
            }

            msgRate: {
                // A reduced rate is sent as a decoded prefix joined to the rate, under its own
                // key. Without a guard, the plain rate key is then left out.
                if (edition.isMaxMsgRateReducedByConf()) {
                    state.put(decode(31489, -27073), decode(31586, 1801) + edition.getMaxMsgRate());
                    if (testStatus == null) {
                        break msgRate;
                    }
                }
                // Without a guard, this line runs only when configuration has not reduced the
                // rate.
                state.put(decode(31709, 19131), edition.getMaxMsgRate() + "");
            }

            bandwidth: {
                if (edition.isBandwidthControlDisabledByConf()) {
                    state.put(decode(31614, 23067), null);
                    if (testStatus == null) {
                        break bandwidth;
                    }
                }
                state.put(decode(31589, -11138), edition.isBandwidthControlAllowed() + "");
            }

            tls: {
                if (edition.isTLSDisabledByConf()) {
                    state.put(decode(31582, 15588), null);
                    if (testStatus == null) {
                        break tls;
                    }
                }
                state.put(decode(31713, 13419), edition.isTLSAllowed() + "");
            }

            jmx: {
                if (edition.isJMXDisabledByConf()) {
                    state.put(decode(31499, -6987), null);
                    if (testStatus == null) {
                        break jmx;
                    }
                }
                state.put(decode(31705, -18620), edition.isJMXAllowed() + "");
            }
        }

        //Items update
        listener.smartUpdate(context, state, false);
    }

    /**
     * Feeds the provided data adapter listener with the info on the given listening port.
     */
    public static void sendServerSocketInfo(String portName, ItemEventListener listener, Object context) {
        // The map is sent even when empty: an empty port name skips the lookup, and a port with no
        // bean adds nothing. portName must be non-null, because length() is called on it.
        HashMap<String, String> state = new HashMap<>();

        if (portName.length() != 0) {
            ServerSocketMBean serverSocket = MBeanLocator.getServerSocketMBean(portName);
            if (serverSocket != null) {
                state.put(decode(31538, -28932), serverSocket.getServerName());
                // getLocalPort and getIsSSL must return non-null objects, because toString is
                // called on each of them.
                state.put(decode(31531, -3741), serverSocket.getLocalPort().toString());
                state.put(decode(31557, -278), serverSocket.getLocalInterface());
                state.put(decode(31605, 12622), serverSocket.getIsSSL().toString());
            }
        }

        //Items update
        listener.smartUpdate(context, state, true);
    }

    /**
     * Unsynchronized static write. A thread already inside a method keeps the snapshot it took.
     */
    public static void setGuard(Counter[] guard) {
        ServerInfoProvider.guard = guard;
    }

    /**
     * May return null, which callers treat as the unguarded mode.
     */
    public static Counter[] getGuard() {
        return guard;
    }

    // Every chunk is unmasked at least once, with a mask that cycles over seven values
    private static String unmask(String chunk, int key) {
        // The do-while reads chars[0] before testing the length, so chunk must be non-empty. Each
        // character is XORed with the key XOR its position's mask; with key 8, the first character
        // uses 8 ^ 26 = 18.
        char[] chars = chunk.toCharArray();
        int pos = 0;
        do {
            int mask;
            // The masks repeat every seven positions, so positions 0 and 7 share mask 26.
            switch (pos % 7) {
                case 0:
                    mask = 26;
                    break;
                case 1:
                    mask = 59;
                    break;
                case 2:
                    mask = 90;
                    break;
                case 3:
                    mask = 35;
                    break;
                case 4:
                    mask = 29;
                    break;
                case 5:
                    mask = 54;
                    break;
                default:
                    mask = 125;
                    break;
            }
            // XOR undoes itself, so applying the same key and mask again gives back the stored
            // character.
            chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            pos++;
        } while (pos < chars.length);
        // intern returns the canonical instance, so equal unmasked strings share one object.
        return new String(chars).intern();
    }

    /**
     * Returns the text for the slot derived from id, unmasking it with a start key built from seed
     * and from the entry's first character, then stores the result in cache. Later calls for the
     * same slot return the cached text whatever seed they pass.
     */
    private static String decode(final int id, final int seed) {
        // XOR with 31557, masked to 16 bits, gives the slot. For example, id 31557 gives 0 and id
        // 31719 gives 162. The arrays have 168 entries, so an id whose slot is 168 or more throws
        // ArrayIndexOutOfBoundsException.
        final int slot = (id ^ 31557) & 65535;
        // The cache is checked first. Concurrent first calls for one slot compute the same text
        // and store equal interned strings.
        if (cache[slot] != null) return cache[slot];
        // A slot with no table entry returns an empty string and is not cached, so it is checked
        // again on each call.
        if (strings[slot] == null) return "";
        char[] chars = strings[slot].toCharArray();
        int offset;
        // The low byte of the first character selects one of 256 start offsets, so the entry must
        // be non-empty. The loop below then unmasks that first character too.
        switch (chars[0] & 0xFF) {
            case 0:
                offset = 82;
                break;
            case 1:
                offset = 96;
                break;
            case 2:
                offset = 254;
                break;
            case 3:
                offset = 76;
                break;
            case 4:
                offset = 87;
                break;
            case 5:
                offset = 242;
                break;
            case 6:
                offset = 146;
                break;
            case 7:
                offset = 12;
                break;
            case 8:
                offset = 52;
                break;
            case 9:
                offset = 156;
                break;
            case 10:
                offset = 211;
                break;
            case 11:
                offset = 31;
                break;
            case 12:
                offset = 122;
                break;
            case 13:
                offset = 40;
                break;
            case 14:
                offset = 239;
                break;
            case 15:
                offset = 252;
                break;
            case 16:
                offset = 91;
                break;
            case 17:
                offset = 116;
                break;
            case 18:
                offset = 191;
                break;
            case 19:
                offset = 133;
                break;
            case 20:
                offset = 121;
                break;
            case 21:
                offset = 149;
                break;
            case 22:
                offset = 60;
                break;
            case 23:
                offset = 176;
                break;
            case 24:
                offset = 95;
                break;
            case 25:
                offset = 169;
                break;
            case 26:
                offset = 2;
                break;
            case 27:
                offset = 59;
                break;
            case 28:
                offset = 8;
                break;
            case 29:
                offset = 193;
                break;
            case 30:
                offset = 77;
                break;
            case 31:
                offset = 100;
                break;
            case 32:
                offset = 45;
                break;
            case 33:
                offset = 86;
                break;
            case 34:
                offset = 204;
                break;
            case 35:
                offset = 134;
                break;
            case 36:
                offset = 34;
                break;
            case 37:
                offset = 128;
                break;
            case 38:
                offset = 192;
                break;
            case 39:
                offset = 120;
                break;
            case 40:
                offset = 131;
                break;
            case 41:
                offset = 184;
                break;
            case 42:
                offset = 5;
                break;
            case 43:
                offset = 11;
                break;
            case 44:
                offset = 214;
                break;
            case 45:
                offset = 119;
                break;
            case 46:
                offset = 218;
                break;
            case 47:
                offset = 178;
                break;
            case 48:
                offset = 79;
                break;
            case 49:
                offset = 70;
                break;
            case 50:
                offset = 170;
                break;
            case 51:
                offset = 225;
                break;
            case 52:
                offset = 39;
                break;
            case 53:
                offset = 72;
                break;
            case 54:
                offset = 126;
                break;
            case 55:
                offset = 36;
                break;
            case 56:
                offset = 200;
                break;
            case 57:
                offset = 109;
                break;
            case 58:
                offset = 155;
                break;
            case 59:
                offset = 44;
                break;
            case 60:
                offset = 41;
                break;
            case 61:
                offset = 19;
                break;
            case 62:
                offset = 130;
                break;
            case 63:
                offset = 71;
                break;
            case 64:
                offset = 97;
                break;
            case 65:
                offset = 158;
                break;
            case 66:
                offset = 53;
                break;
            case 67:
                offset = 75;
                break;
            case 68:
                offset = 30;
                break;
            case 69:
                offset = 197;
                break;
            case 70:
                offset = 63;
                break;
            case 71:
                offset = 67;
                break;
            case 72:
                offset = 24;
                break;
            case 73:
                offset = 33;
                break;
            case 74:
                offset = 69;
                break;
            case 75:
                offset = 182;
                break;
            case 76:
                offset = 175;
                break;
            case 77:
                offset = 217;
                break;
            case 78:
                offset = 32;
                break;
            case 79:
                offset = 3;
                break;
            case 80:
                offset = 161;
                break;
            case 81:
                offset = 48;
                break;
            case 82:
                offset = 189;
                break;
            case 83:
                offset = 246;
                break;
            case 84:
                offset = 14;
                break;
            case 85:
                offset = 233;
                break;
            case 86:
                offset = 112;
                break;
            case 87:
                offset = 150;
                break;
            case 88:
                offset = 185;
                break;
            case 89:
                offset = 74;
                break;
            case 90:
                offset = 221;
                break;
            case 91:
                offset = 198;
                break;
            case 92:
                offset = 58;
                break;
            case 93:
                offset = 230;
                break;
            case 94:
                offset = 61;
                break;
            case 95:
                offset = 248;
                break;
            case 96:
                offset = 108;
                break;
            case 97:
                offset = 247;
                break;
            case 98:
                offset = 88;
                break;
            case 99:
                offset = 232;
                break;
            case 100:
                offset = 151;
                break;
            case 101:
                offset = 106;
                break;
            case 102:
                offset = 171;
                break;
            case 103:
                offset = 236;
                break;
            case 104:
                offset = 23;
                break;
            case 105:
                offset = 10;
                break;
            case 106:
                offset = 238;
                break;
            case 107:
                offset = 28;
                break;
            case 108:
                offset = 195;
                break;
            case 109:
                offset = 66;
                break;
            case 110:
                offset = 179;
                break;
            case 111:
                offset = 142;
                break;
            case 112:
                offset = 162;
                break;
            case 113:
                offset = 210;
                break;
            case 114:
                offset = 172;
                break;
            case 115:
                offset = 138;
                break;
            case 116:
                offset = 6;
                break;
            case 117:
                offset = 118;
                break;
            case 118:
                offset = 228;
                break;
            case 119:
                offset = 4;
                break;
            case 120:
                offset = 104;
                break;
            case 121:
                offset = 165;
                break;
            case 122:
                offset = 17;
                break;
            case 123:
                offset = 249;
                break;
            case 124:
                offset = 244;
                break;
            case 125:
                offset = 107;
                break;
            case 126:
                offset = 153;
                break;
            case 127:
                offset = 213;
                break;
            case 128:
                offset = 89;
                break;
            case 129:
                offset = 157;
                break;
            case 130:
                offset = 209;
                break;
            case 131:
                offset = 105;
                break;
            case 132:
                offset = 167;
                break;
            case 133:
                offset = 56;
                break;
            case 134:
                offset = 163;
                break;
            case 135:
                offset = 65;
                break;
            case 136:
                offset = 21;
                break;
            case 137:
                offset = 18;
                break;
            case 138:
                offset = 113;
                break;
            case 139:
                offset = 64;
                break;
            case 140:
                offset = 84;
                break;
            case 141:
                offset = 15;
                break;
            case 142:
                offset = 187;
                break;
            case 143:
                offset = 90;
                break;
            case 144:
                offset = 164;
                break;
            case 145:
                offset = 94;
                break;
            case 146:
                offset = 62;
                break;
            case 147:
                offset = 125;
                break;
            case 148:
                offset = 222;
                break;
            case 149:
                offset = 114;
                break;
            case 150:
                offset = 203;
                break;
            case 151:
                offset = 49;
                break;
            case 152:
                offset = 220;
                break;
            case 153:
                offset = 124;
                break;
            case 154:
                offset = 152;
                break;
            case 155:
                offset = 159;
                break;
            case 156:
                offset = 129;
                break;
            case 157:
                offset = 54;
                break;
            case 158:
                offset = 99;
                break;
            case 159:
                offset = 1;
                break;
            case 160:
                offset = 123;
                break;
            case 161:
                offset = 206;
                break;
            case 162:
                offset = 240;
                break;
            case 163:
                offset = 73;
                break;
            case 164:
                offset = 227;
                break;
            case 165:
                offset = 57;
                break;
            case 166:
                offset = 251;
                break;
            case 167:
                offset = 177;
                break;
            case 168:
                offset = 22;
                break;
            case 169:
                offset = 229;
                break;
            case 170:
                offset = 26;
                break;
            case 171:
                offset = 199;
                break;
            case 172:
                offset = 231;
                break;
            case 173:
                offset = 135;
                break;
            case 174:
                offset = 111;
                break;
            case 175:
                offset = 46;
                break;
            case 176:
                offset = 196;
                break;
            case 177:
                offset = 38;
                break;
            case 178:
                offset = 180;
                break;
            case 179:
                offset = 168;
                break;
            case 180:
                offset = 7;
                break;
            case 181:
                offset = 13;
                break;
            case 182:
                offset = 147;
                break;
            case 183:
                offset = 145;
                break;
            case 184:
                offset = 117;
                break;
            case 185:
                offset = 47;
                break;
            case 186:
                offset = 237;
                break;
            case 187:
                offset = 20;
                break;
            case 188:
                offset = 212;
                break;
            case 189:
                offset = 93;
                break;
            case 190:
                offset = 35;
                break;
            case 191:
                offset = 83;
                break;
            case 192:
                offset = 208;
                break;
            case 193:
                offset = 183;
                break;
            case 194:
                offset = 241;
                break;
            case 195:
                offset = 43;
                break;
            case 196:
                offset = 110;
                break;
            case 197:
                offset = 80;
                break;
            case 198:
                offset = 224;
                break;
            case 199:
                offset = 55;
                break;
            case 200:
                offset = 205;
                break;
            case 201:
                offset = 0;
                break;
            case 202:
                offset = 194;
                break;
            case 203:
                offset = 127;
                break;
            case 204:
                offset = 81;
                break;
            case 205:
                offset = 160;
                break;
            case 206:
                offset = 202;
                break;
            case 207:
                offset = 190;
                break;
            case 208:
                offset = 215;
                break;
            case 209:
                offset = 92;
                break;
            case 210:
                offset = 29;
                break;
            case 211:
                offset = 223;
                break;
            case 212:
                offset = 173;
                break;
            case 213:
                offset = 255;
                break;
            case 214:
                offset = 137;
                break;
            case 215:
                offset = 42;
                break;
            case 216:
                offset = 166;
                break;
            case 217:
                offset = 101;
                break;
            case 218:
                offset = 243;
                break;
            case 219:
                offset = 226;
                break;
            case 220:
                offset = 16;
                break;
            case 221:
                offset = 85;
                break;
            case 222:
                offset = 219;
                break;
            case 223:
                offset = 188;
                break;
            case 224:
                offset = 245;
                break;
            case 225:
                offset = 234;
                break;
            case 226:
                offset = 144;
                break;
            case 227:
                offset = 250;
                break;
            case 228:
                offset = 216;
                break;
            case 229:
                offset = 186;
                break;
            case 230:
                offset = 37;
                break;
            case 231:
                offset = 174;
                break;
            case 232:
                offset = 148;
                break;
            case 233:
                offset = 235;
                break;
            case 234:
                offset = 136;
                break;
            case 235:
                offset = 27;
                break;
            case 236:
                offset = 51;
                break;
            case 237:
                offset = 25;
                break;
            case 238:
                offset = 181;
                break;
            case 239:
                offset = 207;
                break;
            case 240:
                offset = 253;
                break;
            case 241:
                offset = 140;
                break;
            case 242:
                offset = 143;
                break;
            case 243:
                offset = 98;
                break;
            case 244:
                offset = 78;
                break;
            case 245:
                offset = 9;
                break;
            case 246:
                offset = 154;
                break;
            case 247:
                offset = 115;
                break;
            case 248:
                offset = 68;
                break;
            case 249:
                offset = 132;
                break;
            case 250:
                offset = 141;
                break;
            case 251:
                offset = 201;
                break;
            case 252:
                offset = 50;
                break;
            case 253:
                offset = 102;
                break;
            case 254:
                offset = 103;
                break;
            default:
                offset = 139;
                break;
        }
        // even positions use the low byte of the seed, odd positions the high byte
        int low = (seed & 0xff) - offset;
        // The subtraction can drop below zero, and adding 256 wraps it back into the range 0 to
        // 255. For example, seed 25892 has low byte 36 and high byte 101, so an offset of 52 gives
        // low 240 and high 49.
        if (low < 0) {
            low += 256;
        }
        // Masking with 0xffff before the shift keeps negative seeds in range: seed -15184 becomes
        // 50352, which gives high byte 196 and low byte 176.
        int high = ((seed & 0xffff) >>> 8) - offset;
        if (high < 0) {
            high += 256;
        }
        for (int pos = 0; pos < chars.length; pos++) {
            // Even and odd positions each keep a separate running key, low and high, and the two
            // never mix.
            if (pos % 2 == 0) {
                chars[pos] = (char) (chars[pos] ^ low);
                // After each step, the key rotates right by three bits within a byte and mixes in
                // the character just produced, so each later character of the same parity depends
                // on all earlier ones. For example, low 240 rotates to 30 before the XOR, and the
                // final mask keeps the key within 0 to 255.
                low = ((low >>> 3 | low << 5) ^ chars[pos]) & 0xff;
            } else {
                chars[pos] = (char) (chars[pos] ^ high);
                high = ((high >>> 3 | high << 5) ^ chars[pos]) & 0xff;
            }
        }
        // The interned result is stored in cache and returned in the same expression.
        return cache[slot] = new String(chars).intern();
    }

}
