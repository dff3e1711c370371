/*
 * Wraps a parsed client request and answers session questions from it: lookups of named nodes and
 * entries, authentication and permission checks, a lazily read content marker with a LATIN-1
 * fallback, and lazily derived path metadata. connect builds a Response from the request and wraps
 * it in a ClientHandle once, then keeps either the handle or the SessionException, so later calls
 * repeat the same outcome. When the request has a charset, fetchValue must run before connect,
 * because connect asserts that the marker cache is filled. getCurrentNode and getPendingList share
 * one refresh pass guarded by metadataLoaded. Fixed literal strings come from the private
 * decodeString, which decodes entries of a static table on first use and caches them.
 */
package com.soldanor.session;

import com.soldanor.protocol.BaseSession;
import com.soldanor.protocol.ClientRules;
import com.soldanor.protocol.SessionException;
import com.soldanor.text.ItemArray;
import com.soldanor.protocol.session.text.ItemInfo;
import com.soldanor.text.ItemList;
import com.soldanor.text.ParseException2;
import com.soldanor.text.PathMatcher;
import com.soldanor.text.ProtocolException;
import com.soldanor.text.ProtocolException2;
import com.soldanor.text.Request;
import com.soldanor.text.Response;
import com.soldanor.text.StringTables;
import com.soldanor.util.MimeType;
import com.soldanor.init.Logger2;
import com.soldanor.client.listener.Listener;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Internal representation of a session with session specific public information.
 */
public class ClientSession extends BaseSession {

    /**
     * The underlying request.
     */
    private final Request core;

    /**
     * The handle created on the first successful connection, or <code>null</code>.
     */
    private ClientHandle proxy;

    /**
     * The logger instance.
     */
    public final Logger2 logger;

    /**
     * Pending metadata items built by refresh. It is null when the request has no such list, when
     * the filtered list is empty, or when it is only the single sentinel entry, unless refresh
     * later appends a value moved out of the current node.
     */
    private ItemArray pendingList;
    /**
     * Path built by refresh from the root list and normalized to null when it is missing or empty;
     * read it only through getCurrentNode, so that refresh has run first.
     */
    private PathMatcher currentNode;
    /**
     * Sentinel for the two caches below, compared by identity: UNSET means the request has not
     * been read yet, while null means it was read and the item was missing.
     */
    private static final MimeType UNSET;

    static {
        // Assigned in a static block, so it is set before any constructor stores it into the
        // caches.
        UNSET = MimeType.EMPTY;
    }

    /**
     * <p>Cached value read from the request. (<code>UNSET</code> means that
     * the cache is empty)</p>
     */
    private MimeType cachedValue;
    /**
     * Marker cached by fetchValue. It stays UNSET until fetchValue runs and is non-null once
     * fetchValue has returned.
     */
    private MimeType cachedMarker;
    /**
     * Set only at the very end of refresh, so a refresh that throws leaves it false and the next
     * getter runs the whole pass again.
     */
    private boolean metadataLoaded;

    /**
     * The LATIN-1 marker.
     */
    public static final MimeType LATIN1;
    /**
     * The ASCII marker.
     */
    public static final MimeType ASCII;
    /**
     * The UTF-8 marker.
     */
    public static final MimeType UTF8;
    /**
     * First SessionException raised by connect. Once it is set, connect always throws and
     * peekProxy returns null.
     */
    private SessionException failure;
    /**
     * Chunks produced by the static block. decodeString indexes it after folding its own index
     * argument, and a null slot makes decodeString return the empty string.
     */
    private static final String[] encodedStrings;
    /**
     * Lazy cache of fully decoded strings, parallel to encodedStrings; decodeString fills each
     * slot on its first use.
     */
    private static final String[] decodedStrings;

    static {
        // Holds 44 slots, the same size as decodedStrings; any slot that decodeString computes
        // must fall below 44 or the array access throws.
        String[] buff = new String[44];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        // Size of the first chunk only; the size of each later chunk is read from the char that
        // follows the previous chunk.
        int cipherSize = 17;
        // Starts at -1 because the loop increments pos before reading, so the first chunk begins
        // at offset 0.
        int pos = -1;
        // Seed mixed into every per-character key while the first encoded string is read; the
        // second string uses a different seed.
        int seed = 5;
        // Records whether the loop has moved on to the second encoded string, so the loop stops
        // once that string is used up instead of switching again.
        boolean secondPart = false;

        // the encoded text holds length-prefixed chunks, each xor-ed with a position dependent key
        while (length > 0) {
            pos++;
            // Takes cipherSize chars right after pos. A size that runs past the end makes
            // substring throw, which fails class initialization.
            char data[] = encoded.substring(pos, pos + cipherSize).toCharArray();
            int i = 0;
            do {
                int key;
                // The per-character key cycles through seven constants by position within the
                // chunk, so the char at position 7 uses the same key as the one at position 0.
                switch (i % 7) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 13;
                    break;
                case 4:
                    key = 55;
                    break;
                case 5:
                    key = 58;
                    break;
                default:
                    key = 92;
                    break;
                }
                // Each char is XORed with seed ^ key. For example, with seed 5 at position 0 the
                // key is 12, so that char is XORed with 5 ^ 12 = 9.
                data[i] = (char) (data[i] ^ (seed ^ key));
                i++;
            } while (i < data.length);
            // Interned so that equal strings share one instance. count grows by one per chunk
            // across both strings and must stay below 44.
            buff[count++] = new String(data).intern();
            // Moves pos to the char after the chunk, which holds the next size; the pos++ at the
            // top of the next pass then steps over that size char.
            pos += cipherSize;
            if (pos < length) {
                // The numeric value of this char is taken as the length of the next chunk.
                cipherSize = encoded.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            // Switches to the second string with a fresh size, a reset position and seed 85; its
            // chunks are appended to the same buff after those of the first string.
            encoded = "";
            length = encoded.length();
            cipherSize = 17;
            pos = -1;
            seed = 85;
            secondPart = true;
        }
        // The arrays are published only after the loop, and the charset markers after them.
        encodedStrings = buff;
        decodedStrings = new String[44];
        // Built from the standard Java charset names ISO-8859-1, US-ASCII and UTF-8.
        LATIN1 = MimeType.of(StandardCharsets.ISO_8859_1.name());
        ASCII = MimeType.of(StandardCharsets.US_ASCII.name());
        UTF8 = MimeType.of(StandardCharsets.UTF_8.name());
    }

    /**
     * Initialize the object.
     *
     * @param core The underlying request.
     * @param thisLogger The associated logger.
     */
    public ClientSession(Request core, Logger2 thisLogger) {
        // Both caches start at UNSET, so the first call to getCachedValue or fetchValue reads the
        // request; the request and the logger are stored as given.
        this.cachedValue = UNSET;
        this.cachedMarker = UNSET;
        metadataLoaded = false;
        this.core = core;
        logger = thisLogger;
    }

    /**
     * Creates the <code>ClientHandle</code> of this session on first call and returns it.
     *
     * @param defListener A ClientListener object that receives callbacks from the Server.
     * @return The created <code>ClientHandle</code> object.
     * @throws SessionException If the response could not be set up; it is then thrown again on every call.
     */
    public ClientHandle connect(Listener defListener) throws SessionException {
        // A stored failure is thrown again, wrapped in a new exception, on every call, so a failed
        // setup is never retried for this session.
        if (failure != null) {
            throw new SessionException(failure);
        }
        // Later calls return the same handle, and the listener passed to them is ignored.
        if (proxy != null) {
            return proxy;
        }
        // The Response is built locally and put into a handle only after configure succeeds, so
        // any failure leaves proxy null.
        Response session = new Response(true);
        try {
            // When the request has a charset, configure is told whether a marker was found;
            // without a charset it always gets false.
            if (core.getCharset() != null) {
                // Precondition: fetchValue has already run. With assertions off, an unfilled cache
                // still holds UNSET, which is not null, so configure then receives true.
                assert cachedMarker != UNSET;
                try {
                    session.configure(core, cachedMarker != null);
                } catch (ProtocolException e) {
                    logger.warn(e.getMessage());
                    session = new Response(true);
                    session.configure(core, true);
                }
            } else {
                session.configure(core, false);
            }
        } catch (ProtocolException e) {
            // Any ProtocolException that reaches this point, including one from the retry, is
            // treated as impossible: it raises an AssertionError when assertions are on, and
            // otherwise an unchecked RuntimeException that carries the cause.
            assert false;
            throw new RuntimeException(decodeString(25539, -17718), e);
        } catch (SessionException e) {
            // The failure is stored before it is thrown again, so later connect calls fail the
            // same way and peekProxy reports null.
            failure = e;
            throw e;
        }
        // The handle receives this session, the configured response and the listener, and it is
        // created at most once per session.
        proxy = new ClientHandle(this, session, defListener);
        return proxy;
    }

    /**
     * Returns the client handle without creating it.
     *
     * @return The client handle, or <code>null</code> if the connection failed.
     */
    @Override
    public ClientHandle peekProxy() {
        // Precondition: connect has already been called. A recorded failure takes precedence over
        // any handle.
        assert proxy != null || failure != null;
        if (failure != null) {
            return null;
        }
        return proxy;
    }

    /**
     * Checks a flag of the root value.
     *
     * @return true if the root value has the flag.
     */
    @Override
    public boolean isReady() {
        // Delegates to the contains check of the root value, using a fixed flag string from the
        // table.
        return getRoot().contains(decodeString(25549, -9525));
    }

    /**
     * Always false for this kind of session.
     *
     * @return false.
     */
    @Override
    public boolean isLocal() {
        return false;
    }

    /**
     * Always true for this kind of session.
     *
     * @return true.
     */
    @Override
    public boolean isSupported() {
        return true;
    }

    /**
     * Checks an option of this session.
     *
     * @return true if the option is set.
     */
    @Override
    public boolean isOptionEnabled() {
        // hasOption is inherited from BaseSession; the option name is a fixed string from the
        // table.
        return hasOption(decodeString(25574, -28325));
    }

    /**
     * Checks a permission of this session.
     *
     * @return <code>true</code> if the permission is granted.
     */
    @Override
    public boolean isEnabled() {
        try {
            // The ProtocolException2 that hasPermission throws, when the permission is listed but
            // its required second entry is missing, is turned into false here.
            return hasPermission(decodeString(25580, 10212));
        } catch (ProtocolException2 e) {
            return false;
        }
    }

    /**
     * Returns the connections handler.
     *
     * @return The connections handler.
     */
    @Override
    public Connection getConnectionHandler() {
        // Comes from the request, so every call sees the request's current connection.
        return core.getConnection();
    }

    /**
     * Returns the session ID.
     *
     * @return returns the session ID.
     */
    @Override
    public MimeType getSessionId() {
        return core.getSessionId();
    }

    /**
     * Checks if the session is closed.
     *
     * @return <code>true</code> if the session was closed.
     */
    public boolean isClosed() {
        return core.isClosed();
    }

    /**
     * Reloads the connection handler.
     */
    public void reset() {
        // Reloads the connection of the request; cached values and metadata in this session are
        // left untouched.
        core.getConnection().reload();
    }

    /**
     * Returns the value of a certain node.
     *
     * @param pathName The node name.
     * @return The value.
     */
    public MimeType lookupValue(String pathName) {
        return core.lookupValue(pathName);
    }

    /**
     * Returns the spec of a certain node.
     *
     * @param pathName The node name.
     * @return The spec, or <code>null</code> if the node was not found.
     */
    public MimeType getNodeValue(String pathName) {
        // A missing node gives null instead of an exception, so callers must handle null.
        ItemList nodeList = core.getList(pathName);
        if (nodeList == null) {
            return null;
        } else {
            return nodeList.getSpec();
        }
    }

    /**
     * Checks if a certain node contains a specific entry.
     *
     * @param pathName The node name.
     * @param daId The entry name.
     * @return <code>true</code> if the node was found and contains the entry.
     */
    public boolean hasAttribute(String pathName, String daId) {
        // A missing node and a missing entry both give false, so callers cannot tell the two cases
        // apart.
        ItemList nodeList = core.getList(pathName);
        if (nodeList == null) {
            return false;
        } else {
            return nodeList.contains(daId);
        }
    }

    /**
     * Returns the value of a configuration node as a number.
     *
     * @return The number.
     * @throws ProtocolException2 If the value cannot be parsed.
     */
    public Long getLongValue() throws ProtocolException2 {
        // The node name is fixed, and the looked-up value goes straight to the parser.
        MimeType value = core.lookupValue(decodeString(25537, -11652));
        try {
            return StringTables.parseLong(value);
        } catch (ParseException2 e) {
            // The message joins the description of the client, at most 30 chars of the raw value,
            // and the message from the parser.
            throw new ProtocolException2(getDefaultDescription(), decodeString(25570, -5433) + value.abbreviate(30) + decodeString(25550, 23408) + e.getMessage());
        }
    }

    /**
     * Returns the meta information value from the configuration file.
     *
     * @param idData The meta information name.
     * @return The meta information value, if found.
     */
    public MimeType getMetaValue(String idData) {
        // Reads from the connection handler rather than from the request itself.
        return getConnectionHandler().getMetaValue(idData);
    }

    /**
     * Returns true if client is authenticated.
     *
     * @return true if client is authenticated.
     */
    public boolean isAuthenticated() {
        // A restricted request needs a certain entry in the node. A registered one must lack a
        // different entry in the same node. Any other request is never authenticated. The
        // restricted check comes first, so a request that is both restricted and registered is
        // judged by the restricted rule.
        if (core.isRestricted()) {
            if (!hasAttribute(decodeString(25567, 1122), decodeString(25563, -18432))) {
                return false;
            }
        } else if (core.isRegistered()) {
            if (hasAttribute(decodeString(25567, 1122), decodeString(25557, -24800))) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Checks if a client has the given permission.
     *
     * @param id The operation name.
     *
     * @return <code>true</code> if the permission is granted.
     * @throws ProtocolException2 If the permission is listed but not usable.
     */
    public boolean hasPermission(String id) throws ProtocolException2 {
        // The order of steps matters: an unlisted id returns false quietly before the restricted
        // check can log a warning or the next check can throw.
        if (!hasAttribute(decodeString(25552, 18861), id)) {
            return false;
        }
        // A restricted request never gets a listed permission; the warning records the refusal.
        if (core.isRestricted()) {
            logger.warn(decodeString(25536, -6385));
            return false;
        }
        // A listed permission also needs a second fixed entry in another node. Without it the
        // state is reported as a protocol error that carries the request description.
        if (!hasAttribute(decodeString(25572, 13652), decodeString(25560, 22735))) {
            throw new ProtocolException2(core.getDescription(), decodeString(25553, -25809));
        }
        return true;
    }

    /**
     * Returns the value of a date node as a
     * <code>Date</code> object.
     *
     * @return The date, or <code>null</code> if the node is missing.
     */
    public Date getDate() {
        // A missing node gives null. Otherwise parsing is handed to the value, together with a
        // DateResolver bound to this session.
        MimeType date = core.lookupValue(decodeString(25564, 2802));
        if (date == null) {
            return null;
        } else {
            return date.toDate(new DateResolver(this));
        }
    }

    /**
     * Returns the cached value of the session object.
     *
     * @return The cached value.
     * @see #fetchValue()
     */
    public MimeType getCachedValue() {
        // Identity check against UNSET. A stored null also counts as cached, so a missing item is
        // looked up only once.
        if (cachedValue != UNSET) {
            return cachedValue;
        }
        // fetchValue overwrites cachedValue whenever it reads the request, so once fetchValue has
        // run, this method returns the value fetchValue stored.
        ItemInfo res = core.getInfo(decodeString(25582, 24188));
        cachedValue = (res == null) ? null : res.getValue();
        // A present item is expected to carry a non-null value.
        assert res == null || cachedValue != null;
        return cachedValue;
    }

    /**
     * Reads the marker and the value from the request and caches both in the session.
     * The cached value can then be accessed through <code>getCachedValue</code>.
     *
     * @return The cached marker.
     * @see #getCachedValue()
     */
    public MimeType fetchValue() throws ParseException2 {
        // Later calls return the cached marker and leave cachedValue unchanged.
        if (cachedMarker != UNSET) {
            assert cachedMarker != null;
            return cachedMarker;
        }
        ItemInfo res = core.getInfo(decodeString(25571, 13149));
        // When the item is missing, an error naming ISO-8859-1 is logged, the value is cleared and
        // the marker falls back to LATIN1.
        if (res == null) {
            logger.error(decodeString(25573, 11223) + StandardCharsets.ISO_8859_1);
            cachedValue = null;
            cachedMarker = LATIN1;
        } else {
            // The marker is read from a named parameter of the item, with true as the second
            // argument to getParameter.
            cachedMarker = res.getParameter(decodeString(25547, 19898), true);
            cachedValue = res.getValue();
            assert cachedValue != null;
            if (cachedMarker != null) {
                // When a marker is present, both values are only logged at debug level, cut to 50
                // and 100 chars, and the guard avoids building the message when debug is off.
                if (logger.isDebugEnabled()) {
                    logger.debug(decodeString(25561, 24128) + cachedMarker.abbreviate(50) + decodeString(25542, -12172) + cachedValue.abbreviate(100));
                }
            } else if (cachedValue.matches(decodeString(25559, -19221))) {
                // no marker found: fall back to LATIN-1
                cachedMarker = LATIN1;
                logger.info(decodeString(25543, -20171) + cachedMarker.abbreviate(50) + decodeString(25565, -6018) + cachedValue.abbreviate(100));
            } else if (cachedValue.matches(decodeString(25562, 7595))) {
                cachedMarker = LATIN1;
                logger.info(decodeString(25581, 20448) + cachedMarker.abbreviate(50) + decodeString(25568, 22365) + cachedValue.abbreviate(100));
            } else if (cachedValue.matches(decodeString(25548, -13651))) {
                cachedMarker = LATIN1;
                logger.info(decodeString(25581, 20448) + cachedMarker.abbreviate(50) + decodeString(25568, 22365) + cachedValue.abbreviate(100));
            } else if (cachedValue.matches(decodeString(25556, -25094))) {
                cachedMarker = LATIN1;
                logger.info(decodeString(25581, 20448) + cachedMarker.abbreviate(50) + decodeString(25568, 22365) + cachedValue.abbreviate(100));
            } else if (cachedValue.matches(decodeString(25544, 20686))) {
                cachedMarker = LATIN1;
                logger.info(decodeString(25581, 20448) + cachedMarker.abbreviate(50) + decodeString(25568, 22365) + cachedValue.abbreviate(100));
            } else {
                // No pattern matched, so the marker is still LATIN1, but the event is logged as an
                // error instead of info.
                cachedMarker = LATIN1;
                logger.error(decodeString(25581, 20448) + cachedMarker.abbreviate(50) + decodeString(25541, 31573) + cachedValue.abbreviate(100));
            }
        }
        // Every path sets a non-null marker, so connect passes true for cachedMarker != null after
        // fetchValue.
        assert cachedMarker != null;
        return cachedMarker;
    }

    /**
     * Computes currentNode and pendingList from two request lists in one pass, then moves the
     * value of a trailing matching item of the path into the pending list.
     */
    private void refresh() {
        ItemList rootList = core.getList(decodeString(25554, -1710));
        if (rootList == null) {
            currentNode = null;
        } else {
            // A restricted request only causes a warning; the root list is still used.
            if (core.isRestricted()) {
                logger.warn(decodeString(25583, 24721));
            }
            currentNode = rootList.toList();
        }
        ItemList listData = core.getList(decodeString(25575, -26071));
        if (listData == null) {
            pendingList = null;
        } else {
            // Only non-empty items are kept. An empty result, or one that is just the single
            // sentinel entry, counts as no pending list.
            pendingList = listData.nonEmptyItems();
            if (pendingList.isEmpty() || pendingList.matchesSingle(decodeString(25551, 19791))) {
                pendingList = null;
            }
        }
        if (currentNode != null) {
            // note that pending list can be NULL at this point!
            if (currentNode.isEmpty()) {
                // An empty path is normalized to null, just like a missing one.
                currentNode = null;
            } else if (currentNode.matchesSingle(decodeString(25546, 13496))) {
                // the current node is kept as it is
            } else if (currentNode.matchesLast(decodeString(25558, 12915))) {
                // When the last item of currentNode matches the fixed name, that item is split
                // off. If it has a value, the value is appended to pendingList and the path is
                // shortened by that one item. For example, a path of three items ending in a match
                // keeps two items, and pendingList grows by one.
                PathMatcher aux = currentNode.keepLastIfMatches(decodeString(25558, 12915));
                assert aux != null;
                assert !aux.isEmpty();
                MimeType node = aux.getSingle();
                if (node == null) {
                    // no value: leave the node and the list unchanged
                } else {
                    if (pendingList == null) {
                        // The list is created here if it was cleared earlier, so pendingList can
                        // become non-null even when the request had no pending list.
                        pendingList = new ItemArray();
                    }
                    pendingList.add(node);
                    currentNode = currentNode.dropLastIfMatches(decodeString(25558, 12915));
                    assert currentNode != null;
                }
            }
        }
        // Marked only after both fields have been settled for this pass.
        metadataLoaded = true;
    }

    /**
     * Returns the current node, loading the metadata on first use.
     *
     * @return the current node.
     */
    public PathMatcher getCurrentNode() {
        // This lazy load is shared with getPendingList, so the first call to either getter
        // computes both fields.
        if (!metadataLoaded) {
            refresh();
        }
        return currentNode;
    }

    /**
     * Returns the list of pending metadata nodes.
     *
     * @return the list of pending metadata nodes.
     */
    public ItemArray getPendingList() {
        // May return null, and the list can hold a value that refresh moved out of the current
        // node.
        if (!metadataLoaded) {
            refresh();
        }
        return pendingList;
    }

    /**
     * Returns true if an item count is given and positive, or given without a number.
     *
     * @return true if the item count is missing a number or is positive.
     */
    public boolean hasItems() {
        // Looks for a named item first and then for the item with the empty key. A null count
        // means the item gave no number, and that counts as true.
        ItemList valueList = core.getList(decodeString(25545, 31497));
        if (valueList != null) {
            ItemInfo aux = valueList.select(decodeString(25540, 9905));
            if (aux == null) {
                aux = valueList.select("");
            }
            if (aux != null) {
                Integer count;
                try {
                    count = aux.getInteger(true);
                } catch (ParseException2 ex) {
                    // A count that does not parse is logged and treated as no items.
                    logger.warn(decodeString(25569, -23845) + ex.getMessage() + "");
                    return false;
                }
                if (count == null) {
                    return true;
                } else {
                    // Only positive counts pass; for example, 0 gives false and 3 gives true.
                    return count.intValue() > 0;
                }
            }
        }
        return false;
    }

    /**
     * Returns the root value.
     *
     * @return the root value.
     */
    public MimeType getRoot() {
        return core.getRoot();
    }

    /**
     * Returns the underlying request object.
     *
     * @return the underlying request object.
     */
    public Request getConnection() {
        // Exposes the request itself, not the Connection returned by getConnectionHandler.
        return core;
    }

    /**
     * Returns a description of the client: a fixed text in special cases,
     * else the given user ID, else the one of the request.
     *
     * @param defUserId A default user ID.
     * @param defListener The client listener, may be <code>null</code>.
     *
     * @return The description.
     */
    public final String describe(String defUserId, Listener defListener) {
        // Order of checks: the restricted text, then the primary and secondary texts chosen by
        // ClientRules, then defUserId, then the client name of the request. ClientRules receives
        // this session and the listener, which may be null.
        if (core.isRestricted()) {
            return decodeString(25566, -30981);
        }
        if (ClientRules.isPrimary(this, defListener)) {
            return decodeString(25555, 16139);
        }
        if (ClientRules.isSecondary(this, defListener)) {
            return decodeString(25538, 27462);
        }
        if (defUserId != null) {
            return defUserId;
        }
        return core.getClientName();
    }

    /**
     * Returns the description without user ID and listener.
     *
     * @return The description.
     */
    public final String getDefaultDescription() {
        // Passing nulls skips the user ID step, so the result falls back to the client name of the
        // request unless one of the fixed texts applies.
        return describe(null, null);
    }

    /**
     * Returns the protocol version of the request (e.g. HTTP/1.1).
     *
     * @return The protocol version.
     */
    public String getProtocol() {
        return core.getProtocol();
    }

    /**
     * Returns true if the client accepts a gzip-coded response.
     *
     * @return true if the client accepts gzip.
     */
    public boolean acceptsCompression() {
        // Uses hasAttribute on the Accept-Encoding list of the request; ItemList.contains decides
        // how the gzip entry is matched.
        return hasAttribute("Accept-Encoding", "gzip");
    }

    /**
     * Returns the decoded literal string of a parameter given its index.
     *
     * @param index The index of the string to decode.
     * @param key The key of the string.
     * @return The decoded literal string.
     */
    private static String decodeString(int index, int key) {
        // The index is XORed with 25543 and cut to 16 bits: for example, 25543 maps to slot 0 and
        // 25544 to slot 15. The result must fall below 44, or the array access throws.
        index = (index ^ 25543) & 0xFFFF;
        // An empty slot yields the empty string, and nothing is cached for it.
        if (encodedStrings[index] == null) return "";
        // Each slot is decoded once and then served from decodedStrings. The cache ignores the
        // key, so a later call with a different key for the same slot gets the first result. The
        // cache is not synchronized, so concurrent first calls may each decode the slot.
        if (decodedStrings[index] == null) {
            int indexShift;
            int key1;
            int key2;
            char[] data = encodedStrings[index].toCharArray();
            // The low byte of the first stored char picks a shift from a 256-entry table.
            switch (data[0] & 255) {
            case 0:
                indexShift = 134;
                break;
            case 1:
                indexShift = 43;
                break;
            case 2:
                indexShift = 33;
                break;
            case 3:
                indexShift = 75;
                break;
            case 4:
                indexShift = 76;
                break;
            case 5:
                indexShift = 131;
                break;
            case 6:
                indexShift = 150;
                break;
            case 7:
                indexShift = 2;
                break;
            case 8:
                indexShift = 79;
                break;
            case 9:
                indexShift = 201;
                break;
            case 10:
                indexShift = 88;
                break;
            case 11:
                indexShift = 160;
                break;
            case 12:
                indexShift = 13;
                break;
            case 13:
                indexShift = 141;
                break;
            case 14:
                indexShift = 32;
                break;
            case 15:
                indexShift = 152;
                break;
            case 16:
                indexShift = 72;
                break;
            case 17:
                indexShift = 204;
                break;
            case 18:
                indexShift = 191;
                break;
            case 19:
                indexShift = 42;
                break;
            case 20:
                indexShift = 189;
                break;
            case 21:
                indexShift = 209;
                break;
            case 22:
                indexShift = 64;
                break;
            case 23:
                indexShift = 203;
                break;
            case 24:
                indexShift = 182;
                break;
            case 25:
                indexShift = 97;
                break;
            case 26:
                indexShift = 9;
                break;
            case 27:
                indexShift = 234;
                break;
            case 28:
                indexShift = 56;
                break;
            case 29:
                indexShift = 8;
                break;
            case 30:
                indexShift = 41;
                break;
            case 31:
                indexShift = 59;
                break;
            case 32:
                indexShift = 230;
                break;
            case 33:
                indexShift = 107;
                break;
            case 34:
                indexShift = 63;
                break;
            case 35:
                indexShift = 31;
                break;
            case 36:
                indexShift = 78;
                break;
            case 37:
                indexShift = 229;
                break;
            case 38:
                indexShift = 179;
                break;
            case 39:
                indexShift = 28;
                break;
            case 40:
                indexShift = 62;
                break;
            case 41:
                indexShift = 18;
                break;
            case 42:
                indexShift = 104;
                break;
            case 43:
                indexShift = 185;
                break;
            case 44:
                indexShift = 34;
                break;
            case 45:
                indexShift = 241;
                break;
            case 46:
                indexShift = 151;
                break;
            case 47:
                indexShift = 101;
                break;
            case 48:
                indexShift = 10;
                break;
            case 49:
                indexShift = 166;
                break;
            case 50:
                indexShift = 16;
                break;
            case 51:
                indexShift = 164;
                break;
            case 52:
                indexShift = 26;
                break;
            case 53:
                indexShift = 14;
                break;
            case 54:
                indexShift = 144;
                break;
            case 55:
                indexShift = 149;
                break;
            case 56:
                indexShift = 1;
                break;
            case 57:
                indexShift = 148;
                break;
            case 58:
                indexShift = 83;
                break;
            case 59:
                indexShift = 165;
                break;
            case 60:
                indexShift = 49;
                break;
            case 61:
                indexShift = 216;
                break;
            case 62:
                indexShift = 155;
                break;
            case 63:
                indexShift = 85;
                break;
            case 64:
                indexShift = 136;
                break;
            case 65:
                indexShift = 71;
                break;
            case 66:
                indexShift = 192;
                break;
            case 67:
                indexShift = 23;
                break;
            case 68:
                indexShift = 66;
                break;
            case 69:
                indexShift = 217;
                break;
            case 70:
                indexShift = 15;
                break;
            case 71:
                indexShift = 221;
                break;
            case 72:
                indexShift = 247;
                break;
            case 73:
                indexShift = 174;
                break;
            case 74:
                indexShift = 125;
                break;
            case 75:
                indexShift = 70;
                break;
            case 76:
                indexShift = 61;
                break;
            case 77:
                indexShift = 138;
                break;
            case 78:
                indexShift = 220;
                break;
            case 79:
                indexShift = 244;
                break;
            case 80:
                indexShift = 186;
                break;
            case 81:
                indexShift = 127;
                break;
            case 82:
                indexShift = 120;
                break;
            case 83:
                indexShift = 11;
                break;
            case 84:
                indexShift = 200;
                break;
            case 85:
                indexShift = 117;
                break;
            case 86:
                indexShift = 38;
                break;
            case 87:
                indexShift = 178;
                break;
            case 88:
                indexShift = 233;
                break;
            case 89:
                indexShift = 73;
                break;
            case 90:
                indexShift = 106;
                break;
            case 91:
                indexShift = 232;
                break;
            case 92:
                indexShift = 173;
                break;
            case 93:
                indexShift = 124;
                break;
            case 94:
                indexShift = 119;
                break;
            case 95:
                indexShift = 226;
                break;
            case 96:
                indexShift = 44;
                break;
            case 97:
                indexShift = 132;
                break;
            case 98:
                indexShift = 143;
                break;
            case 99:
                indexShift = 45;
                break;
            case 100:
                indexShift = 222;
                break;
            case 101:
                indexShift = 74;
                break;
            case 102:
                indexShift = 154;
                break;
            case 103:
                indexShift = 7;
                break;
            case 104:
                indexShift = 3;
                break;
            case 105:
                indexShift = 238;
                break;
            case 106:
                indexShift = 91;
                break;
            case 107:
                indexShift = 52;
                break;
            case 108:
                indexShift = 87;
                break;
            case 109:
                indexShift = 60;
                break;
            case 110:
                indexShift = 6;
                break;
            case 111:
                indexShift = 236;
                break;
            case 112:
                indexShift = 168;
                break;
            case 113:
                indexShift = 213;
                break;
            case 114:
                indexShift = 130;
                break;
            case 115:
                indexShift = 156;
                break;
            case 116:
                indexShift = 193;
                break;
            case 117:
                indexShift = 40;
                break;
            case 118:
                indexShift = 242;
                break;
            case 119:
                indexShift = 47;
                break;
            case 120:
                indexShift = 140;
                break;
            case 121:
                indexShift = 170;
                break;
            case 122:
                indexShift = 90;
                break;
            case 123:
                indexShift = 227;
                break;
            case 124:
                indexShift = 181;
                break;
            case 125:
                indexShift = 81;
                break;
            case 126:
                indexShift = 92;
                break;
            case 127:
                indexShift = 25;
                break;
            case 128:
                indexShift = 129;
                break;
            case 129:
                indexShift = 19;
                break;
            case 130:
                indexShift = 208;
                break;
            case 131:
                indexShift = 157;
                break;
            case 132:
                indexShift = 126;
                break;
            case 133:
                indexShift = 110;
                break;
            case 134:
                indexShift = 68;
                break;
            case 135:
                indexShift = 17;
                break;
            case 136:
                indexShift = 231;
                break;
            case 137:
                indexShift = 225;
                break;
            case 138:
                indexShift = 109;
                break;
            case 139:
                indexShift = 255;
                break;
            case 140:
                indexShift = 176;
                break;
            case 141:
                indexShift = 27;
                break;
            case 142:
                indexShift = 115;
                break;
            case 143:
                indexShift = 246;
                break;
            case 144:
                indexShift = 198;
                break;
            case 145:
                indexShift = 199;
                break;
            case 146:
                indexShift = 197;
                break;
            case 147:
                indexShift = 82;
                break;
            case 148:
                indexShift = 243;
                break;
            case 149:
                indexShift = 167;
                break;
            case 150:
                indexShift = 95;
                break;
            case 151:
                indexShift = 135;
                break;
            case 152:
                indexShift = 251;
                break;
            case 153:
                indexShift = 37;
                break;
            case 154:
                indexShift = 219;
                break;
            case 155:
                indexShift = 162;
                break;
            case 156:
                indexShift = 50;
                break;
            case 157:
                indexShift = 51;
                break;
            case 158:
                indexShift = 12;
                break;
            case 159:
                indexShift = 86;
                break;
            case 160:
                indexShift = 183;
                break;
            case 161:
                indexShift = 133;
                break;
            case 162:
                indexShift = 77;
                break;
            case 163:
                indexShift = 211;
                break;
            case 164:
                indexShift = 128;
                break;
            case 165:
                indexShift = 84;
                break;
            case 166:
                indexShift = 39;
                break;
            case 167:
                indexShift = 210;
                break;
            case 168:
                indexShift = 93;
                break;
            case 169:
                indexShift = 171;
                break;
            case 170:
                indexShift = 20;
                break;
            case 171:
                indexShift = 69;
                break;
            case 172:
                indexShift = 195;
                break;
            case 173:
                indexShift = 240;
                break;
            case 174:
                indexShift = 218;
                break;
            case 175:
                indexShift = 223;
                break;
            case 176:
                indexShift = 5;
                break;
            case 177:
                indexShift = 36;
                break;
            case 178:
                indexShift = 122;
                break;
            case 179:
                indexShift = 196;
                break;
            case 180:
                indexShift = 215;
                break;
            case 181:
                indexShift = 139;
                break;
            case 182:
                indexShift = 105;
                break;
            case 183:
                indexShift = 55;
                break;
            case 184:
                indexShift = 188;
                break;
            case 185:
                indexShift = 35;
                break;
            case 186:
                indexShift = 112;
                break;
            case 187:
                indexShift = 169;
                break;
            case 188:
                indexShift = 94;
                break;
            case 189:
                indexShift = 250;
                break;
            case 190:
                indexShift = 100;
                break;
            case 191:
                indexShift = 184;
                break;
            case 192:
                indexShift = 249;
                break;
            case 193:
                indexShift = 187;
                break;
            case 194:
                indexShift = 254;
                break;
            case 195:
                indexShift = 175;
                break;
            case 196:
                indexShift = 29;
                break;
            case 197:
                indexShift = 163;
                break;
            case 198:
                indexShift = 99;
                break;
            case 199:
                indexShift = 239;
                break;
            case 200:
                indexShift = 205;
                break;
            case 201:
                indexShift = 158;
                break;
            case 202:
                indexShift = 172;
                break;
            case 203:
                indexShift = 177;
                break;
            case 204:
                indexShift = 113;
                break;
            case 205:
                indexShift = 145;
                break;
            case 206:
                indexShift = 252;
                break;
            case 207:
                indexShift = 21;
                break;
            case 208:
                indexShift = 118;
                break;
            case 209:
                indexShift = 24;
                break;
            case 210:
                indexShift = 4;
                break;
            case 211:
                indexShift = 123;
                break;
            case 212:
                indexShift = 22;
                break;
            case 213:
                indexShift = 114;
                break;
            case 214:
                indexShift = 89;
                break;
            case 215:
                indexShift = 121;
                break;
            case 216:
                indexShift = 102;
                break;
            case 217:
                indexShift = 146;
                break;
            case 218:
                indexShift = 0;
                break;
            case 219:
                indexShift = 245;
                break;
            case 220:
                indexShift = 253;
                break;
            case 221:
                indexShift = 153;
                break;
            case 222:
                indexShift = 98;
                break;
            case 223:
                indexShift = 159;
                break;
            case 224:
                indexShift = 58;
                break;
            case 225:
                indexShift = 237;
                break;
            case 226:
                indexShift = 53;
                break;
            case 227:
                indexShift = 224;
                break;
            case 228:
                indexShift = 194;
                break;
            case 229:
                indexShift = 111;
                break;
            case 230:
                indexShift = 46;
                break;
            case 231:
                indexShift = 142;
                break;
            case 232:
                indexShift = 202;
                break;
            case 233:
                indexShift = 214;
                break;
            case 234:
                indexShift = 80;
                break;
            case 235:
                indexShift = 206;
                break;
            case 236:
                indexShift = 235;
                break;
            case 237:
                indexShift = 212;
                break;
            case 238:
                indexShift = 30;
                break;
            case 239:
                indexShift = 228;
                break;
            case 240:
                indexShift = 147;
                break;
            case 241:
                indexShift = 108;
                break;
            case 242:
                indexShift = 54;
                break;
            case 243:
                indexShift = 116;
                break;
            case 244:
                indexShift = 207;
                break;
            case 245:
                indexShift = 137;
                break;
            case 246:
                indexShift = 161;
                break;
            case 247:
                indexShift = 180;
                break;
            case 248:
                indexShift = 67;
                break;
            case 249:
                indexShift = 248;
                break;
            case 250:
                indexShift = 57;
                break;
            case 251:
                indexShift = 65;
                break;
            case 252:
                indexShift = 190;
                break;
            case 253:
                indexShift = 103;
                break;
            case 254:
                indexShift = 48;
                break;
            default:
                indexShift = 96;
                break;
            }
            // The low byte of the key minus the shift, wrapped into 0..255, seeds the even
            // positions: for example, a low byte of 16 with shift 33 gives 16 - 33 + 256 = 239.
            key1 = (key & 0xFF) - indexShift;
            if (key1 < 0) {
                key1 += 0x100;
            }
            // The second byte of the key, taken from its low 16 bits, gets the same treatment and
            // seeds the odd positions.
            key2 = ((key & 0xFFFF) >>> 8) - indexShift;
            if (key2 < 0) {
                key2 += 0x100;
            }
            // Even and odd positions use separate running keys. After each char, its key becomes
            // the decoded char XORed with the old key rotated right by 3 within 8 bits, so each
            // decoded char depends on all earlier chars of the same parity.
            for (int i = 0; i < data.length; i++) {
                switch (i % 2) {
                case 0:
                    data[i] ^= key1;
                    key1 = (data[i] ^ ((key1 >>> 3) | (key1 << 5))) & 0xFF;
                    break;
                case 1:
                    data[i] ^= key2;
                    key2 = (data[i] ^ ((key2 >>> 3) | (key2 << 5))) & 0xFF;
                    break;
                }
            }
            // Stored interned, so repeated calls return the same instance.
            decodedStrings[index] = new String(data).intern();
        }
        return decodedStrings[index];
    }
}
