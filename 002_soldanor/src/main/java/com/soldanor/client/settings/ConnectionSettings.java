/*
 * Reads one connection's settings from a ConfigSource into public fields that the constructor
 * fixes, apart from handshakeHandler. The constructor works in stages. First come the address,
 * timing and transport flags. Next, only when secure is true, it reads credentials, host lists and
 * the four flags whose values depend on which transport flag wins. Then come the optional
 * include/exclude name filters, and finally general limits and an optional Authenticator. Every
 * configuration key and log text passes through lookup(), which turns an entry of a static table
 * built by the static initializer into a string and caches it. getProtocol later maps the legacy
 * flag to one of two shared Transports workers.
 */
package com.soldanor.client.settings;

import com.soldanor.client.handshake.HandshakeHandler;
import com.soldanor.client.handshake.transport.Transports;
import com.soldanor.config.ConfigSource;
import com.soldanor.config.core.ConfigException;
import com.soldanor.config.core.ConfigHelper;
import com.soldanor.config.core.ConfigLoadException;
import com.soldanor.config.core.ConfigNode;
import com.soldanor.config.core.Credentials;
import com.soldanor.engine.worker.Worker;
import com.soldanor.init.Logger;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The JVM runs the static initializer, which fills the string tables and assertionsDisabled,
 * before any constructor can call lookup().
 */
public class ConnectionSettings {
    public final String serverAddress;
    public final int keepAliveMillis;
    public final int reconnectTime;
    public final String proxyHost;
    public final Credentials credentials;
    public final String[] hostNames;
    public final String[] aliases;
    public final Pattern[] includePatterns;
    public final Pattern[] excludePatterns;
    public final boolean useCompression;
    public final boolean allowPolling;
    public final boolean enableLogging;
    public final boolean requireAuth;
    public final boolean debugMode;
    public final boolean verbose;
    public final Credentials sessionCredentials;
    public final Authenticator authenticator;
    /**
     * This is the only non-final instance field, and the constructor never assigns it, so it stays
     * null until something else sets it.
     */
    public HandshakeHandler handshakeHandler;
    /**
     * Holds lowercased, de-duplicated names from the filter section, or null when filters are off
     * or no usable name was read, so null rather than an empty list marks the absence of an
     * include filter.
     */
    public final ArrayList<String> includedNames;
    /**
     * excludedNames and excludedValues are parallel lists: entry i of one belongs to entry i of
     * the other, and the constructor sets both to lists or both to null.
     */
    public final ArrayList<String> excludedNames;
    public final ArrayList<String> excludedValues;
    public final int maxRetries;
    public final int timeoutMillis;
    public final int port;
    /**
     * A compile-time constant 0 that the constructor never touches.
     */
    public final int defaultOffset = 0;
    public final boolean useTls;
    public final boolean allowRedirect;
    public final boolean cacheEnabled;
    public final long pingIntervalMillis;
    public final boolean enableSse;
    public final boolean fastStart;
    public final boolean useCookies;
    public final boolean forceReset;
    public final boolean bufferEnabled;
    public final boolean keepOpen;
    public final boolean useLegacyProtocol;
    public final boolean useKeepalive;
    public final boolean useWebSocket;
    public final boolean sendBuffer;
    public final boolean secure;
    /**
     * Set in the static initializer from the assertion status of Defaults. The constructor's two
     * consistency checks throw only when this is false.
     */
    static final boolean assertionsDisabled;
    /**
     * Holds 47 still-encoded entries, indexed by the key lookup() derives from its id argument.
     */
    private static final String[] encodedStrings;
    /**
     * Has the same size as encodedStrings, starts all null and is filled one slot at a time by
     * lookup() on first use.
     */
    private static final String[] decodedStrings;

    /**
     * The constructor calls this right after assigning debugMode and verbose. Calling it earlier
     * during construction would read both final fields at their default false.
     */
    public final boolean isLoggingActive() {
        return this.debugMode || this.verbose;
    }

    /**
     * secure decides whether the secure-only section is read at all, source supplies every value,
     * and log receives warnings for entries that are skipped. Throws ConfigException when the
     * secure section's count is not positive.
     */
    public ConnectionSettings(boolean secure, ConfigSource source, Logger log) throws ConfigException, ConfigLoadException {
        this.secure = secure;
        // serverAddress and keepAliveMillis are read with no fallback argument, unlike most of the
        // reads below, which pass a fallback such as 0, null or false.
        this.serverAddress = source.getString(lookup(-17728, 4551));
        this.keepAliveMillis = source.getInt(lookup(-17722, 7869));
        this.reconnectTime = source.getInt(lookup(-17697, 2077), 0);
        this.proxyHost = source.getString(lookup(-17701, -23620), null);
        // useKeepalive and useWebSocket share the same first key and differ only in the second.
        // These flags are read before fastStart and keepOpen because those two use them as
        // fallbacks. For example, with useLegacyProtocol true and no stored keepOpen value,
        // keepOpen comes out false.
        this.useLegacyProtocol = source.getBoolean(lookup(-17700, 9604), lookup(-17671, -20972), false);
        this.useKeepalive = source.getBoolean(lookup(-17720, -4244), lookup(-17716, 2316), false);
        this.useWebSocket = source.getBoolean(lookup(-17720, -4244), lookup(-17723, 21776), false);
        this.fastStart = source.getBoolean(lookup(-17670, -9483), "", this.useKeepalive);
        this.keepOpen = source.getBoolean(lookup(-17712, -21491), "", !this.useLegacyProtocol);
        // The non-secure branch below assigns null or false to every field this branch reads, so
        // the finals are assigned on both paths.
        if (secure) {
            ConfigNode node = source.getNode(lookup(-17707, -23662));
            // The secure section must report a positive count; zero or a negative value ends
            // construction with the ConfigException at the end of this branch.
            if (node.getInt("", 0) > 0) {
                this.credentials = ConfigHelper.readCredentials(node, lookup(-17679, -12851));
                this.hostNames = ConfigHelper.readHostNames(source);
                this.includePatterns = ConfigHelper.readIncludePatterns(source);
                this.aliases = ConfigHelper.readAliases(source);
                this.excludePatterns = ConfigHelper.readExcludePatterns(source);
                this.useCompression = source.getBoolean(lookup(-17724, 5049), "", false);
                this.allowPolling = source.getBoolean(lookup(-17673, -9201), lookup(-17719, 31928), false);
                this.enableLogging = source.getBoolean(lookup(-17725, -27560), "", false);
                this.requireAuth = source.getBoolean(lookup(-17702, -22173), "", false);
                this.debugMode = source.getBoolean(lookup(-17668, -20141), "", false);
                this.verbose = source.getBoolean(lookup(-17709, -12695), "", false);
                // Session credentials are read only when debug or verbose output is on. A
                // non-positive count for that node only logs a warning, and the credentials are
                // still read from it.
                if (isLoggingActive()) {
                    ConfigNode node2 = source.getNode(lookup(-17704, 14882));
                    if (node2.getInt("", 0) <= 0) {
                        log.warn(lookup(-17721, 8456) + this.serverAddress + "");
                    }
                    this.sessionCredentials = ConfigHelper.readCredentials(node2, lookup(-17674, -29413));
                } else {
                    this.sessionCredentials = null;
                }
                // send falls back to true and reconnect to false, so with neither stored the check
                // below passes.
                boolean reconnect = source.getBoolean(lookup(-17672, 5141), "", false);
                boolean send = source.getBoolean(lookup(-17717, -30605), "", true);
                // Enforces that reconnect may be true only when send is also true. For example,
                // reconnect=true with send=false throws AssertionError when assertions are
                // enabled; otherwise both values flow on unchanged.
                if (!assertionsDisabled && send == false && reconnect) {
                    throw new AssertionError();
                }
                // The same rule holds for the second pair: reconnectCond may be true only when
                // reconnectCond2, which falls back to true, is also true.
                boolean reconnectCond = source.getBoolean(lookup(-17703, -24481), "", false);
                boolean reconnectCond2 = source.getBoolean(lookup(-17678, 4682), "", true);
                if (!assertionsDisabled && reconnectCond2 == false && reconnectCond) {
                    throw new AssertionError();
                }
                // The first matching flag wins, so useKeepalive takes precedence even when
                // useWebSocket is also set. Each of the four branches assigns all four dependent
                // finals, as Java's definite-assignment rule for finals requires.
                if (this.useKeepalive) {
                    this.useCookies = send;
                    this.forceReset = false;
                    this.sendBuffer = send;
                    this.bufferEnabled = reconnectCond2;
                } else if (this.useWebSocket) {
                    this.useCookies = reconnect;
                    this.sendBuffer = false;
                    this.forceReset = send && !Transports.capability.isSupported();
                    this.bufferEnabled = reconnectCond || (reconnectCond2 && !Transports.capability.isSupported());
                } else if (this.useLegacyProtocol) {
                    this.useCookies = false;
                    this.forceReset = false;
                    this.sendBuffer = false;
                    this.bufferEnabled = reconnectCond;
                } else {
                    this.useCookies = reconnect;
                    this.forceReset = false;
                    this.sendBuffer = send;
                    this.bufferEnabled = reconnectCond;
                }
            } else {
                throw new ConfigException(lookup(-17714, 24560));
            }
        } else {
            this.credentials = null;
            this.hostNames = null;
            this.includePatterns = null;
            this.aliases = null;
            this.excludePatterns = null;
            this.useCompression = false;
            this.allowPolling = false;
            this.enableLogging = false;
            this.requireAuth = false;
            this.debugMode = false;
            this.verbose = false;
            this.useCookies = false;
            this.forceReset = false;
            // Outside secure mode, send buffering is on only when neither the WebSocket nor the
            // legacy flag is set.
            this.sendBuffer = !this.useWebSocket && !this.useLegacyProtocol;
            this.bufferEnabled = false;
            this.sessionCredentials = null;
        }
        // Filters are read only when the shared Defaults instance enables them; otherwise all
        // three filter fields are null.
        if (Defaults.getInstance().filtersEnabled) {
            ConfigNode node3 = source.getNode(lookup(-17665, -29316));
            ArrayList<String> _includedNames = new ArrayList<>();
            // The count says how many numbered entries to read. Keys are 1-based, so a count of 3
            // reads the prefix followed by 1, 2 and 3.
            int howMany = node3.getInt(lookup(-17675, 458), 0);
            for (int i = 0; i < howMany; i++) {
                String key = lookup(-17706, -4218) + (i + 1);
                String name = node3.getString(key + lookup(-17715, -19847));
                String normalizedName = normalizeLowerCase(name);
                // A name that normalizes to null is logged and left out instead of failing
                // construction.
                if (normalizedName == null) {
                    log.warn(lookup(-17669, -624) + name + lookup(-17705, 31515) + this.serverAddress + "");
                } else if (_includedNames.contains(normalizedName)) {
                    log.warn(lookup(-17677, -5036) + normalizedName + lookup(-17666, -24914) + this.serverAddress + "");
                } else {
                    _includedNames.add(normalizedName);
                }
            }
            // An empty result is stored as null, not as an empty list.
            if (!_includedNames.isEmpty()) {
                this.includedNames = _includedNames;
            } else {
                this.includedNames = null;
            }
            ArrayList<String> _excludedNames = new ArrayList<>();
            ArrayList<String> _excludedValues = new ArrayList<>();
            // Exclusions use their own count and prefix. Each entry's name comes from the key plus
            // the suffix and its value from the bare key.
            int howMany2 = node3.getInt(lookup(-17713, -7080), 0);
            for (int i2 = 0; i2 < howMany2; i2++) {
                String key2 = lookup(-17711, -28553) + (i2 + 1);
                String name2 = node3.getString(key2 + lookup(-17715, -19847));
                String normalizedName2 = normalizeLowerCase(name2);
                String value = node3.getString(key2);
                // When the name is unusable, the value already read is discarded too, which keeps
                // the two lists the same length. Unlike includes, repeated names are not checked,
                // so they produce repeated entries.
                if (normalizedName2 == null) {
                    log.warn(lookup(-17710, 10055) + name2 + lookup(-17666, -24914) + this.serverAddress + "");
                } else {
                    _excludedNames.add(normalizedName2);
                    _excludedValues.add(value);
                }
            }
            // Both lists are published or both are set to null, preserving the pairing.
            if (!_excludedNames.isEmpty()) {
                this.excludedNames = _excludedNames;
                this.excludedValues = _excludedValues;
            } else {
                this.excludedNames = null;
                this.excludedValues = null;
            }
        } else {
            this.includedNames = null;
            this.excludedNames = null;
            this.excludedValues = null;
        }
        // The timeout and retry limit fall back to Defaults' values; the ping interval falls back
        // to 1000 ms, and the port to 0.
        this.timeoutMillis = source.getInt(lookup(-17727, 31956), Defaults.defaultTimeout());
        this.maxRetries = source.getInt(lookup(-17726, 810), Defaults.defaultMaxRetries());
        this.cacheEnabled = source.getBoolean(lookup(-17698, 16307), "", false);
        this.pingIntervalMillis = source.getLong(lookup(-17708, -25602), 1000L);
        this.port = source.getInt(lookup(-17699, -23474), 0);
        this.useTls = source.getBoolean(lookup(-17667, 20931), "", false);
        this.allowRedirect = source.getBoolean(lookup(-17718, -7062), "", false);
        this.enableSse = source.getBoolean(lookup(-17680, -30278), "", false);
        // An Authenticator is built only when Defaults enables it. It receives the source's name
        // and a label ending in serverAddress, plus the same logger.
        if (Defaults.getInstance().authenticatorEnabled) {
            this.authenticator = Authenticator.create(source.name + "", lookup(-17666, -24914) + this.serverAddress, log);
        } else {
            this.authenticator = null;
        }
    }

    /**
     * Only the legacy flag matters here: legacy maps to Transports.primary, and every other
     * setting, including WebSocket and keepalive, maps to Transports.secondary.
     */
    public Worker getProtocol() {
        return this.useLegacyProtocol ? Transports.primary : Transports.secondary;
    }

    // Strips the trailing suffix and lower-cases the name; null when nothing is left.
    private static String normalizeLowerCase(String name) {
        // A null name passes straight through as null, and the constructor treats that as
        // unusable.
        if (name == null) {
            return null;
        }
        if (name.endsWith("")) {
            name = name.substring(0, name.length() - 1);
        }
        // A name left empty is reported as null so the caller logs and skips it.
        if (name.length() == 0) {
            return null;
        }
        // Locale.ENGLISH keeps the result independent of the JVM's default locale; for example,
        // under a Turkish locale a plain toLowerCase() would turn "I" into a dotless i.
        return name.toLowerCase(Locale.ENGLISH);
    }

    // Decodes the encoded string table used by lookup().
    static {
        // t0 collects the 47 table entries in order, and count is the next free slot.
        String[] t0 = new String[47];
        int count = 0;
        String key0 = "";
        int length0 = "".length();
        // charIndex holds the length of the token about to be read. After each token, the char at
        // the following position supplies the next token's length as its numeric value, and
        // position then steps past that length char.
        int charIndex = 19;
        int position = -1;
        outer:
        while (true) {
            // The first key string is processed with mask 80 and mode -1; the second, set up
            // further down, uses mask 106 and mode 0.
            int mask = 80;
            position++;
            String token = key0.substring(position, position + charIndex);
            int mode = -1;
            while (true) {
                char[] unescaped = token.toCharArray();
                int k = 0;
                do {
                    // Each char is XORed with mask ^ index1(k), so the key repeats every seven
                    // positions. For example, k=8 uses index1(1), just as k=1 does.
                    unescaped[k] = (char) (unescaped[k] ^ (mask ^ index1(k)));
                    k++;
                } while (k < unescaped.length);
                String parsed = new String(unescaped).intern();
                // In mode 0, running out of input publishes the tables and leaves the outer loop.
                // In mode -1, running out of input switches to the second key string.
                switch (mode) {
                    case 0:
                        t0[count++] = parsed;
                        if ((position += charIndex) < length0) {
                            charIndex = key0.charAt(position);
                            break;
                        }
                        // Publishes the filled table and allocates an all-null cache of the same
                        // size for lookup().
                        encodedStrings = t0;
                        decodedStrings = new String[47];
                        // assertionsDisabled is computed here, so it is ready before any
                        // constructor reaches its checks.
                        assertionsDisabled = !Defaults.class.desiredAssertionStatus();
                        break outer;
                    default:
                        t0[count++] = parsed;
                        if ((position += charIndex) < length0) {
                            charIndex = key0.charAt(position);
                            continue outer;
                        }
                        // Resets the input state to the second key string with a first token
                        // length of 10; the statements after the switch then load its first token
                        // under mode 0.
                        key0 = "";
                        length0 = "".length();
                        charIndex = 10;
                        position = -1;
                        break;
                }
                mask = 106;
                position++;
                token = key0.substring(position, position + charIndex);
                mode = 0;
            }
        }
    }

    /**
     * Returns one of seven fixed values chosen by index % 7. The only caller passes k starting at
     * 0, so the index is never negative.
     */
    private static int index1(int index) {
        switch (index % 7) {
            case 0:
                return 69;
            case 1:
                return 104;
            case 2:
                return 118;
            case 3:
                return 48;
            case 4:
                return 45;
            case 5:
                return 79;
            default:
                return 53;
        }
    }

    // Decodes one entry of the string table on first use and caches it.
    private static String lookup(int id, int seed) {
        int i;
        // Turns id into a table index by XOR with a fixed constant. For example, -17728 is
        // 0xFFFFBAC0, and XOR with 0xFFFFBADB gives 0x1B, which is 27. The result must fall inside
        // the 47-entry tables.
        int key = (id ^ 0xffffbadb) & 0xffff;
        // A non-null cache slot returns at once, so each entry is worked out at most once per slot
        // fill and the seed is ignored on later calls.
        String res = decodedStrings[key];
        if (res == null) {
            char[] global = encodedStrings[key].toCharArray();
            // The low byte of the entry's first char selects key2 from a fixed table; byte 255,
            // the only value not listed, falls to the default.
            switch (global[0] & 255) {
                case 0:
                    i = 114;
                    break;
                case 1:
                    i = 222;
                    break;
                case 2:
                    i = 166;
                    break;
                case 3:
                    i = 21;
                    break;
                case 4:
                    i = 93;
                    break;
                case 5:
                    i = 134;
                    break;
                case 6:
                    i = 6;
                    break;
                case 7:
                    i = 115;
                    break;
                case 8:
                    i = 61;
                    break;
                case 9:
                    i = 87;
                    break;
                case 10:
                    i = 143;
                    break;
                case 11:
                    i = 170;
                    break;
                case 12:
                    i = 82;
                    break;
                case 13:
                    i = 51;
                    break;
                case 14:
                    i = 163;
                    break;
                case 15:
                    i = 234;
                    break;
                case 16:
                    i = 28;
                    break;
                case 17:
                    i = 207;
                    break;
                case 18:
                    i = 154;
                    break;
                case 19:
                    i = 221;
                    break;
                case 20:
                    i = 72;
                    break;
                case 21:
                    i = 113;
                    break;
                case 22:
                    i = 80;
                    break;
                case 23:
                    i = 66;
                    break;
                case 24:
                    i = 159;
                    break;
                case 25:
                    i = 123;
                    break;
                case 26:
                    i = 92;
                    break;
                case 27:
                    i = 201;
                    break;
                case 28:
                    i = 24;
                    break;
                case 29:
                    i = 27;
                    break;
                case 30:
                    i = 164;
                    break;
                case 31:
                    i = 133;
                    break;
                case 32:
                    i = 52;
                    break;
                case 33:
                    i = 111;
                    break;
                case 34:
                    i = 254;
                    break;
                case 35:
                    i = 25;
                    break;
                case 36:
                    i = 32;
                    break;
                case 37:
                    i = 206;
                    break;
                case 38:
                    i = 185;
                    break;
                case 39:
                    i = 5;
                    break;
                case 40:
                    i = 214;
                    break;
                case 41:
                    i = 148;
                    break;
                case 42:
                    i = 235;
                    break;
                case 43:
                    i = 124;
                    break;
                case 44:
                    i = 54;
                    break;
                case 45:
                    i = 200;
                    break;
                case 46:
                    i = 197;
                    break;
                case 47:
                    i = 187;
                    break;
                case 48:
                    i = 162;
                    break;
                case 49:
                    i = 17;
                    break;
                case 50:
                    i = 165;
                    break;
                case 51:
                    i = 116;
                    break;
                case 52:
                    i = 26;
                    break;
                case 53:
                    i = 59;
                    break;
                case 54:
                    i = 46;
                    break;
                case 55:
                    i = 95;
                    break;
                case 56:
                    i = 248;
                    break;
                case 57:
                    i = 245;
                    break;
                case 58:
                    i = 176;
                    break;
                case 59:
                    i = 1;
                    break;
                case 60:
                    i = 251;
                    break;
                case 61:
                    i = 183;
                    break;
                case 62:
                    i = 48;
                    break;
                case 63:
                    i = 174;
                    break;
                case 64:
                    i = 136;
                    break;
                case 65:
                    i = 178;
                    break;
                case 66:
                    i = 23;
                    break;
                case 67:
                    i = 140;
                    break;
                case 68:
                    i = 86;
                    break;
                case 69:
                    i = 246;
                    break;
                case 70:
                    i = 236;
                    break;
                case 71:
                    i = 232;
                    break;
                case 72:
                    i = 96;
                    break;
                case 73:
                    i = 58;
                    break;
                case 74:
                    i = 209;
                    break;
                case 75:
                    i = 68;
                    break;
                case 76:
                    i = 175;
                    break;
                case 77:
                    i = 29;
                    break;
                case 78:
                    i = 8;
                    break;
                case 79:
                    i = 228;
                    break;
                case 80:
                    i = 253;
                    break;
                case 81:
                    i = 47;
                    break;
                case 82:
                    i = 63;
                    break;
                case 83:
                    i = 69;
                    break;
                case 84:
                    i = 36;
                    break;
                case 85:
                    i = 131;
                    break;
                case 86:
                    i = 119;
                    break;
                case 87:
                    i = 199;
                    break;
                case 88:
                    i = 91;
                    break;
                case 89:
                    i = 75;
                    break;
                case 90:
                    i = 226;
                    break;
                case 91:
                    i = 50;
                    break;
                case 92:
                    i = 121;
                    break;
                case 93:
                    i = 108;
                    break;
                case 94:
                    i = 212;
                    break;
                case 95:
                    i = 247;
                    break;
                case 96:
                    i = 173;
                    break;
                case 97:
                    i = 230;
                    break;
                case 98:
                    i = 128;
                    break;
                case 99:
                    i = 118;
                    break;
                case 100:
                    i = 55;
                    break;
                case 101:
                    i = 13;
                    break;
                case 102:
                    i = 244;
                    break;
                case 103:
                    i = 122;
                    break;
                case 104:
                    i = 38;
                    break;
                case 105:
                    i = 215;
                    break;
                case 106:
                    i = 202;
                    break;
                case 107:
                    i = 217;
                    break;
                case 108:
                    i = 90;
                    break;
                case 109:
                    i = 252;
                    break;
                case 110:
                    i = 250;
                    break;
                case 111:
                    i = 224;
                    break;
                case 112:
                    i = 138;
                    break;
                case 113:
                    i = 2;
                    break;
                case 114:
                    i = 40;
                    break;
                case 115:
                    i = 179;
                    break;
                case 116:
                    i = 53;
                    break;
                case 117:
                    i = 210;
                    break;
                case 118:
                    i = 186;
                    break;
                case 119:
                    i = 85;
                    break;
                case 120:
                    i = 218;
                    break;
                case 121:
                    i = 167;
                    break;
                case 122:
                    i = 76;
                    break;
                case 123:
                    i = 110;
                    break;
                case 124:
                    i = 43;
                    break;
                case 125:
                    i = 141;
                    break;
                case 126:
                    i = 56;
                    break;
                case 127:
                    i = 225;
                    break;
                case 128:
                    i = 35;
                    break;
                case 129:
                    i = 231;
                    break;
                case 130:
                    i = 4;
                    break;
                case 131:
                    i = 192;
                    break;
                case 132:
                    i = 37;
                    break;
                case 133:
                    i = 204;
                    break;
                case 134:
                    i = 101;
                    break;
                case 135:
                    i = 181;
                    break;
                case 136:
                    i = 71;
                    break;
                case 137:
                    i = 77;
                    break;
                case 138:
                    i = 112;
                    break;
                case 139:
                    i = 144;
                    break;
                case 140:
                    i = 62;
                    break;
                case 141:
                    i = 22;
                    break;
                case 142:
                    i = 34;
                    break;
                case 143:
                    i = 161;
                    break;
                case 144:
                    i = 12;
                    break;
                case 145:
                    i = 189;
                    break;
                case 146:
                    i = 208;
                    break;
                case 147:
                    i = 151;
                    break;
                case 148:
                    i = 109;
                    break;
                case 149:
                    i = 155;
                    break;
                case 150:
                    i = 3;
                    break;
                case 151:
                    i = 33;
                    break;
                case 152:
                    i = 31;
                    break;
                case 153:
                    i = 44;
                    break;
                case 154:
                    i = 249;
                    break;
                case 155:
                    i = 180;
                    break;
                case 156:
                    i = 83;
                    break;
                case 157:
                    i = 211;
                    break;
                case 158:
                    i = 242;
                    break;
                case 159:
                    i = 158;
                    break;
                case 160:
                    i = 139;
                    break;
                case 161:
                    i = 184;
                    break;
                case 162:
                    i = 94;
                    break;
                case 163:
                    i = 57;
                    break;
                case 164:
                    i = 0;
                    break;
                case 165:
                    i = 84;
                    break;
                case 166:
                    i = 142;
                    break;
                case 167:
                    i = 102;
                    break;
                case 168:
                    i = 130;
                    break;
                case 169:
                    i = 103;
                    break;
                case 170:
                    i = 67;
                    break;
                case 171:
                    i = 182;
                    break;
                case 172:
                    i = 157;
                    break;
                case 173:
                    i = 65;
                    break;
                case 174:
                    i = 229;
                    break;
                case 175:
                    i = 11;
                    break;
                case 176:
                    i = 99;
                    break;
                case 177:
                    i = 30;
                    break;
                case 178:
                    i = 219;
                    break;
                case 179:
                    i = 152;
                    break;
                case 180:
                    i = 49;
                    break;
                case 181:
                    i = 88;
                    break;
                case 182:
                    i = 172;
                    break;
                case 183:
                    i = 237;
                    break;
                case 184:
                    i = 9;
                    break;
                case 185:
                    i = 153;
                    break;
                case 186:
                    i = 223;
                    break;
                case 187:
                    i = 194;
                    break;
                case 188:
                    i = 147;
                    break;
                case 189:
                    i = 195;
                    break;
                case 190:
                    i = 16;
                    break;
                case 191:
                    i = 177;
                    break;
                case 192:
                    i = 106;
                    break;
                case 193:
                    i = 20;
                    break;
                case 194:
                    i = 135;
                    break;
                case 195:
                    i = 81;
                    break;
                case 196:
                    i = 227;
                    break;
                case 197:
                    i = 89;
                    break;
                case 198:
                    i = 117;
                    break;
                case 199:
                    i = 70;
                    break;
                case 200:
                    i = 100;
                    break;
                case 201:
                    i = 238;
                    break;
                case 202:
                    i = 146;
                    break;
                case 203:
                    i = 149;
                    break;
                case 204:
                    i = 132;
                    break;
                case 205:
                    i = 188;
                    break;
                case 206:
                    i = 73;
                    break;
                case 207:
                    i = 18;
                    break;
                case 208:
                    i = 7;
                    break;
                case 209:
                    i = 198;
                    break;
                case 210:
                    i = 42;
                    break;
                case 211:
                    i = 41;
                    break;
                case 212:
                    i = 14;
                    break;
                case 213:
                    i = 145;
                    break;
                case 214:
                    i = 241;
                    break;
                case 215:
                    i = 193;
                    break;
                case 216:
                    i = 120;
                    break;
                case 217:
                    i = 243;
                    break;
                case 218:
                    i = 169;
                    break;
                case 219:
                    i = 126;
                    break;
                case 220:
                    i = 205;
                    break;
                case 221:
                    i = 19;
                    break;
                case 222:
                    i = 160;
                    break;
                case 223:
                    i = 74;
                    break;
                case 224:
                    i = 107;
                    break;
                case 225:
                    i = 220;
                    break;
                case 226:
                    i = 203;
                    break;
                case 227:
                    i = 64;
                    break;
                case 228:
                    i = 127;
                    break;
                case 229:
                    i = 10;
                    break;
                case 230:
                    i = 239;
                    break;
                case 231:
                    i = 233;
                    break;
                case 232:
                    i = 240;
                    break;
                case 233:
                    i = 105;
                    break;
                case 234:
                    i = 213;
                    break;
                case 235:
                    i = 191;
                    break;
                case 236:
                    i = 98;
                    break;
                case 237:
                    i = 216;
                    break;
                case 238:
                    i = 60;
                    break;
                case 239:
                    i = 97;
                    break;
                case 240:
                    i = 104;
                    break;
                case 241:
                    i = 129;
                    break;
                case 242:
                    i = 255;
                    break;
                case 243:
                    i = 190;
                    break;
                case 244:
                    i = 78;
                    break;
                case 245:
                    i = 156;
                    break;
                case 246:
                    i = 171;
                    break;
                case 247:
                    i = 15;
                    break;
                case 248:
                    i = 137;
                    break;
                case 249:
                    i = 79;
                    break;
                case 250:
                    i = 168;
                    break;
                case 251:
                    i = 150;
                    break;
                case 252:
                    i = 196;
                    break;
                case 253:
                    i = 45;
                    break;
                case 254:
                    i = 125;
                    break;
                default:
                    i = 39;
                    break;
            }
            int key2 = i;
            // base1 comes from the seed's low byte and base2 from its second byte, each minus key2
            // and wrapped into 0..255. For example, seed 4551 is 0x11C7, giving bytes 199 and 17;
            // if key2 were 21, base1 = 178 and base2 = 17 - 21 + 256 = 252.
            int i2 = (seed & 255) - key2;
            int base1 = i2 < 0 ? i2 + 256 : i2;
            int i3 = ((seed & 0xffff) >>> 8) - key2;
            int base2 = i3 < 0 ? i3 + 256 : i3;
            int k = 0;
            while (k < global.length) {
                // Even positions use base1 and odd positions use base2, so the string runs as two
                // interleaved, independent chains.
                boolean odd = (k % 2) != 0;
                if (odd) {
                    global[k] = (char) (global[k] ^ base2);
                    // After each XOR, the chain value is rotated right by 3 within 8 bits and
                    // mixed with the char just produced, so every later char in that chain depends
                    // on all earlier ones. For example, a base of 1 becomes (0 | 32) ^ char.
                    base2 = ((base2 >>> 3 | base2 << 5) ^ global[k]) & 255;
                } else {
                    global[k] = (char) (global[k] ^ base1);
                    // This is the same update for the even chain, using base1.
                    base1 = ((base1 >>> 3 | base1 << 5) ^ global[k]) & 255;
                }
                k++;
            }
            // The result is interned and stored in the cache slot, so later calls with the same id
            // return this same instance.
            res = new String(global).intern();
            decodedStrings[key] = res;
        }
        return res;
    }
}
