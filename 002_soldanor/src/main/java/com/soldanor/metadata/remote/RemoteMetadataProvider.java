/*
 * Adapts a backend MetadataProvider to the provider interface by forwarding each call through one
 * of four proxy delegates, all built from one layered InvocationChain over the backend. The
 * constructor builds a MethodLookup on the bare backend chain and stacks further layers on it: the
 * chain from buildInvocationChain, a class-loader fallback, and, for three of the proxies, a
 * logging layer. It then probes the lookup for optional backend methods to set the
 * async-notification flags for the provider's lifetime. Most forwarding methods pass the
 * delegate's checked exceptions through and wrap any RuntimeException or Error in a
 * MetadataFailureException with a per-method message taken from a static string table.
 * Asynchronous notifications hand the backend a CompletableFuture whose outcome is routed to the
 * caller's callback on the CallbackExecutor.
 */
package com.soldanor.metadata.remote;

import com.soldanor.engine.InvocationChain;
import com.soldanor.engine.MethodAccessException;
import com.soldanor.scheduler.EventLog;
import com.soldanor.scheduler.ConnectionHost;
import com.soldanor.init.Strings;
import com.soldanor.init.Logger;
import com.soldanor.interfaces.metadata.AccessException;
import com.soldanor.interfaces.metadata.CreditsException;
import com.soldanor.interfaces.metadata.CustomizableItemEvent;
import com.soldanor.interfaces.data.ItemEvent;
import com.soldanor.interfaces.metadata.ItemsException;
import com.soldanor.interfaces.metadata.MetadataControlListener;
import com.soldanor.interfaces.metadata.MetadataProvider;
import com.soldanor.interfaces.metadata.MetadataProviderException;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.interfaces.metadata.MpnDeviceInfo;
import com.soldanor.interfaces.metadata.MpnSubscriptionInfo;
import com.soldanor.interfaces.metadata.NotificationException;
import com.soldanor.interfaces.metadata.SchemaException;
import com.soldanor.interfaces.metadata.TableInfo;
import com.soldanor.metadata.adapter.notify.dispatch.CallbackExecutor;
import com.soldanor.metadata.remote.compat.ClassCompat;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Being final, no subclass can override the forwarding methods or the init helpers the constructor
 * calls; this.backend and this.id used throughout are set by the superclass constructor.
 */
public final class RemoteMetadataProvider extends AbstractMetadataProvider {

    /**
     * Proxy over the class-loader layer with no logging layer of its own; used only by init and
     * notifyMpnTriggerFired.
     */
    private final MetadataDelegate initDelegate;
    /**
     * Proxy whose calls pass through a logging layer on logger with the flag true; serves most
     * session, item, table and user notification calls.
     */
    private final MetadataDelegate mainDelegate;
    /**
     * Proxy logged through messageLogger; serves the control listener, update customization,
     * selection and user-message calls.
     */
    private final MetadataDelegate updateDelegate;
    /**
     * Proxy logged through mpnLogger; serves getDistinctSnapshotLength, getMinSourceFrequency and
     * modeMayBeAllowed.
     */
    private final MetadataDelegate snapshotDelegate;

    /**
     * Built on the chain that targets the backend directly, so find asks the backend itself about
     * optional methods; consulted at construction and again on each getItems, notifyNewTables and
     * notifyMpnTriggerFired call.
     */
    private final MethodLookup methodLookup;

    /**
     * Fixed once by initAsyncNotifyUser during construction; asyncNotifyUser asserts it.
     */
    private final boolean asyncNotifyUserEnabled;
    /**
     * Fixed once by initAsyncNotifyUserMessage during construction; asyncNotifyUserMessage asserts
     * it.
     */
    private final boolean asyncNotifyUserMessageEnabled;

    /**
     * Packed entries in slots 0 to 59, filled by the static block; decodeString returns an empty
     * string for any slot left null.
     */
    private static final String[] encodedStrings;
    /**
     * Cache parallel to encodedStrings; each slot is filled on its first decode and returned as is
     * afterwards.
     */
    private static final String[] decodedStrings;

    // Unpacks the encrypted string table; entries are decoded lazily by decodeString.
    static {
        // Sixty slots, the same size as decodedStrings; decodeString maps each id into this range.
        String[] table = new String[60];
        // Next free slot; chunks are stored in the order they are unpacked, the first block's
        // chunks before the second's.
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // Length of the first chunk only; every later length is read from the packed data, where
        // it sits just before its chunk.
        char chunkLength = '\u0019';
        // Starts at -1 because each pass increments it first, which steps past the length
        // character onto the chunk's first character.
        int position = -1;
        // Block key, combined with a seven-step mask cycle below; for index 0 the first block XORs
        // with 20 ^ 51 = 39.
        int key = 20;
        // Lets the loop load the second block once and stop after finishing it.
        boolean secondBlock = false;
        while (true) {
            // A zero-length block stops unpacking, so every slot not yet filled stays null.
            if (packedLength == 0) break;
            position++;
            // Copies chunkLength characters from position; a length running past the end of the
            // block would throw StringIndexOutOfBoundsException.
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask depends on the index modulo 7, so indexes 0 and 7 share mask 51, and
                // index 3 uses 51 as well.
                switch (index % 7) {
                    case 0:
                        mask = 51;
                        break;
                    case 1:
                        mask = 91;
                        break;
                    case 2:
                        mask = 29;
                        break;
                    case 3:
                        mask = 51;
                        break;
                    case 4:
                        mask = 93;
                        break;
                    case 5:
                        mask = 19;
                        break;
                    default:
                        mask = 15;
                        break;
                }
                // XOR with key ^ mask; for key 20 and index 1 that is 20 ^ 91 = 79.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interned so that equal entries share one String instance.
            table[count++] = new String(chars).intern();
            // Moves position onto the next length character; while it is still inside the block,
            // that character becomes the next chunkLength and the increment at the top of the loop
            // skips over it.
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // End of a block: stop after the second, otherwise switch to the second block with
            // first length 26 and key 37.
            if (secondBlock) {
                break;
            }
            packed = "";
            packedLength = ""
                    .length();
            chunkLength = '\u001a';
            position = -1;
            key = 37;
            secondBlock = true;
        }
        // Assigned only after unpacking finishes, so decodeString never sees a partly filled
        // table.
        encodedStrings = table;
        decodedStrings = new String[60];
    }

    /**
     * The static block must stay above these initializers: Java runs static initializers in
     * textual order, and decodeString reads encodedStrings, which would still be null if it were
     * called first. Each flag is read once at class load with default false.
     */
    private static final boolean placeholderChecksEnabled =
        Strings.getBoolean(decodeString(13745, -23173), "",
                       false);

    /**
     * Gates the constructor's trigger-method log check and is the value isMpnTriggerEnabled
     * reports for every instance.
     */
    private static final boolean mpnTriggerEnabled =
        Strings.getBoolean(decodeString(13723, 29745), "",
                       false);

    /**
     * When true, initAsyncNotifyUser and initAsyncNotifyUserMessage skip both the
     * reflectionEnabled and the ClassCompat checks and go straight to the method lookup.
     */
    private static final boolean reflectionDisabled =
        Strings.getBoolean(decodeString(13741, -13257), "",
                       false);

    /**
     * Defaults to true; when it is false and reflectionDisabled is false, both async-notification
     * features stay off without any lookup.
     */
    private static final boolean reflectionEnabled =
        Strings.getBoolean(decodeString(13720, -27759), decodeString(13732, -25959),
                       true);

    /**
     * Initialized before the constructor body runs, so it is ready for the mainDelegate logging
     * layer and for the init helpers.
     */
    private Logger logger = Logger.getLogger(decodeString(13746, -8533));
    /**
     * Both are assigned in the constructor before the logging layers that take them are built.
     */
    private Logger messageLogger;
    private Logger mpnLogger;

    /**
     * Delegates with a null fallback class loader.
     */
    public RemoteMetadataProvider(MetadataProvider backend, String id,
                                  boolean concurrentBackendCalls,
                                  boolean jdk9Mode) {
        this(backend, id, concurrentBackendCalls, null, jdk9Mode);
    }

    public RemoteMetadataProvider(MetadataProvider backend, String id,
            boolean concurrentBackendCalls,
            ClassLoader fallbackClassLoader,
            boolean jdk9Mode) {
        // The superclass sets this.backend and this.id, which the chain building and the log
        // messages below depend on.
        super(backend, id, concurrentBackendCalls, jdk9Mode);

        this.messageLogger = Logger.getLogger(decodeString(13747, -21282));
        this.mpnLogger = Logger.getLogger(decodeString(13748, -3536));

        // Innermost layer, invoking methods on the backend object.
        InvocationChain base = InvocationChain.forTarget(this.backend);
        // The lookup wraps only the bare backend chain, so its probes do not pass through the
        // class-loader or logging layers.
        this.methodLookup = new MethodLookup(base);

        // buildInvocationChain adds a layer over the lookup; all four proxies share the result
        // through legacyDelegates.
        InvocationChain lookup = buildInvocationChain(this.methodLookup);
        // fallbackClassLoader is null when the four-argument constructor is used.
        InvocationChain legacyDelegates = InvocationChain.withClassLoader(lookup, fallbackClassLoader);
        // Created without a logging layer of its own.
        this.initDelegate = InvocationChain.createProxy(MetadataDelegate.class, legacyDelegates);

        // Each logging layer wraps the same shared chain with a different logger; only the main
        // one passes true as the last argument.
        InvocationChain mainDelegateCYA =
            InvocationChain.withLogging(legacyDelegates, this.logger, this.id, true);
        InvocationChain updateDelegateCYA =
            InvocationChain.withLogging(legacyDelegates, this.messageLogger, this.id, false);
        InvocationChain snapshotDelegateCYA =
            InvocationChain.withLogging(legacyDelegates, this.mpnLogger, this.id, false);

        // Each proxy implements MetadataDelegate, so a call on it enters its logging layer first
        // and continues through the class-loader and lookup layers to the backend.
        this.mainDelegate = InvocationChain.createProxy(MetadataDelegate.class,
                                                         mainDelegateCYA);
        this.updateDelegate = InvocationChain.createProxy(MetadataDelegate.class,
                                                           updateDelegateCYA);
        this.snapshotDelegate = InvocationChain.createProxy(MetadataDelegate.class,
                                                              snapshotDelegateCYA);

        // Must run after methodLookup and both loggers exist, because the probes use them; the
        // results stay fixed for the provider's lifetime.
        this.asyncNotifyUserEnabled = this.initAsyncNotifyUser();
        this.asyncNotifyUserMessageEnabled = this.initAsyncNotifyUserMessage();

        // Startup-only logging of whether the optional methods are present; getItems and
        // notifyNewTables repeat the lookup on every call.
        if (placeholderChecksEnabled) {
            this.logGetItemsPlaceholder();
            this.logNotifyNewTablesPlaceholder();
        }
        if (mpnTriggerEnabled) {
            this.logMpnTriggerPlaceholder();
        }
    }

    // initialization
    @Override
    public void init(Map<String, String> params, File configDir)
            throws MetadataProviderException, ProviderSetupException {
        // Goes through the unlogged proxy; checked exceptions from the backend reach the caller
        // unchanged.
        this.initDelegate.init(params, configDir);
    }

    // control listener methods
    @Override
    public void setControlListener(MetadataControlListener listener)
            throws MetadataFailureException, ProviderSetupException {
        // Typical wrapping shape: checked exceptions from the delegate pass through, while a
        // RuntimeException or Error becomes a MetadataFailureException with this method's message,
        // so callers only see declared exception types.
        try {
            this.updateDelegate.setListener(listener);
        } catch (RuntimeException | Error e) {
            throw MetadataFailureException.wrap(decodeString(13711, 31229), e);
        }
    }

    // update customization methods
    @Override
    public void customizeUpdate(String sessionId, String adapterConf,
                                String itemName, CustomizableItemEvent event)
            throws MetadataFailureException, UpdateProcessingException {
        // Routed through updateDelegate, the proxy logged through messageLogger.
        try {
            this.updateDelegate.customizeUpdate(sessionId, adapterConf, event);
        } catch (RuntimeException | Error e) {
            throw MetadataFailureException.wrap(decodeString(13699, -6339), e);
        }
    }

    @Override
    public boolean enableUpdateCustomization(String sessionId,
                                             String adapterConf, String itemName)
            throws MetadataFailureException, ItemRequestException {
        try {
            // Boolean and numeric queries return the delegate's value directly; only failures are
            // translated.
            return this.mainDelegate.enableUpdateCustomization(sessionId, adapterConf);
        } catch (RuntimeException | Error e) {
            throw MetadataFailureException.wrap(decodeString(13718, -16984), e);
        }
    }

    // metadata methods
    @Override
    public int getAllowedBufferSize(String sessionId, String adapterConf,
                                    String itemName) throws MetadataFailureException, ItemRequestException {
        try {
            return this.mainDelegate.getAllowedBufferSize(sessionId, adapterConf);
        } catch (RuntimeException | Error e) {
            throw MetadataFailureException.wrap(decodeString(13707, 3699), e);
        }
    }

    @Override
    public double getAllowedMaxBandwidth(String sessionId)
            throws MetadataFailureException, SessionRequestException {
        try {
            return this.mainDelegate.getAllowedMaxBandwidth(sessionId);
        } catch (RuntimeException | Error e) {
            throw MetadataFailureException.wrap(decodeString(13740, -28753), e);
        }
    }

    @Override
    public double getAllowedMaxItemFrequency(String sessionId,
            String adapterConf, String itemName) throws MetadataFailureException, ItemRequestException {
        try {
            return this.mainDelegate.getAllowedMaxItemFrequency(sessionId, adapterConf);
        } catch (RuntimeException | Error e) {
            throw MetadataFailureException.wrap(decodeString(13757, -1099), e);
        }
    }

    @Override
    public int getDistinctSnapshotLength(String sessionId,
            String itemName) throws MetadataFailureException, ItemRequestException {
        try {
            // Snapshot and source-frequency queries use snapshotDelegate, logged through
            // mpnLogger.
            return this.snapshotDelegate.getDistinctSnapshotLength(sessionId);
        } catch (RuntimeException | Error e) {
            throw MetadataFailureException.wrap(decodeString(13742, 32464), e);
        }
    }

    private void logGetItemsPlaceholder() {
        try {
            // Looks up the optional method for the startup log only; a RuntimeException from the
            // lookup is rethrown as is and so aborts construction.
            Method getItemsPh = this.methodLookup.find(PlaceholderMethod.GETITEMS_PH1);
            // A missing method is only logged as a warning with the provider id, not treated as an
            // error.
            if (getItemsPh != null) {
                this.logger.info(decodeString(13738, -31845) + this.id);
            } else {
                this.logger.warn(decodeString(13728, -10135) + this.id + decodeString(13758, 7218));
            }
        }
        catch (RuntimeException e) {
            throw e;
        }
    }

    @Override
    public String[] getItems(String sessionId, String adapterConf, String brokenItemName, String brokenItemDes) throws ItemsException, MetadataFailureException, ItemRequestException {
        // Decoded once per call and used both as the fallback wrap message and as the suffix of
        // the placeholder-path message.
        String msg = decodeString(13756, -23836);
        if (placeholderChecksEnabled) {
            // Looked up on every call, so the choice between the two delegate methods follows what
            // the lookup returns each time.
            Method getItemsPh = this.methodLookup.find(
                    PlaceholderMethod.GETITEMS_PH1);
            if (getItemsPh != null) {
                try {
                    // The placeholder path takes both extra arguments; only ItemsException passes
                    // through unwrapped, and every other Throwable, checked ones included, is
                    // wrapped with a prefixed message.
                    return this.mainDelegate.getItemsPlaceholder(sessionId, adapterConf, brokenItemName, brokenItemDes);
                } catch (ItemsException e) {
                    throw e;
                } catch (Throwable t) {
                    throw MetadataFailureException.wrap(decodeString(13700, -16186) + msg, t);
                }
            }
        }
        try {
            // Default path, taken when the checks are off or the lookup returns null.
            return this.mainDelegate.getItems(sessionId, adapterConf, brokenItemName);
        } catch (RuntimeException | Error e) {
            throw MetadataFailureException.wrap(msg, e);
        }
    }

    @Override
    public double getMinSourceFrequency(String sessionId,
            String itemName) throws MetadataFailureException, ItemRequestException {
        try {
            return this.snapshotDelegate.getMinSourceFrequency(sessionId);
        } catch (RuntimeException | Error e) {
            throw MetadataFailureException.wrap(decodeString(13730, 30149), e);
        }
    }

    @Override
    public String[] getSchema(String sessionId, String adapterConf, String itemName,
                              String brokenComment, String brokenSchemaName) throws ItemsException, SchemaException, MetadataFailureException, ItemRequestException {
        try {
            return this.mainDelegate.getSchema(sessionId, adapterConf,
                                               itemName, brokenSchemaName);
        } catch (RuntimeException | Error e) {
            throw MetadataFailureException.wrap(decodeString(13750, -968), e);
        }
    }

    @Override
    public boolean isModeAllowed(String sessionId, String adapterConf,
                                 String itemName, Mode mode) throws MetadataFailureException, ItemRequestException {
        try {
            return this.mainDelegate.isModeAllowed(sessionId, adapterConf, mode);
        } catch (RuntimeException | Error e) {
            throw MetadataFailureException.wrap(decodeString(13754, 29687), e);
        }
    }

    @Override
    public boolean isSelectorAllowed(String sessionId, String adapterConf,
                                     String selector, String dataAdapterName) throws MetadataFailureException, ItemRequestException {
        try {
            return this.mainDelegate.isSelectorAllowed(sessionId, adapterConf, dataAdapterName);
        } catch (RuntimeException | Error e) {
            throw MetadataFailureException.wrap(decodeString(13737, -4353), e);
        }
    }

    @Override
    public boolean isSelected(String sessionId, String adapterConf,
            String itemName, String selector, ItemEvent event)
            throws MetadataFailureException, UpdateProcessingException {
        try {
            // Per-event filtering goes through updateDelegate, the same proxy as customizeUpdate.
            return this.updateDelegate.isSelected(sessionId, adapterConf,
                                                  selector, event);
        } catch (RuntimeException | Error e) {
            throw MetadataFailureException.wrap(decodeString(13703, 19187), e);
        }
    }

    @Override
    public boolean modeMayBeAllowed(String sessionId,
            String itemName, Mode mode) throws MetadataFailureException, ItemRequestException {
        try {
            // The mode check at this level goes through snapshotDelegate, while isModeAllowed uses
            // mainDelegate.
            return this.snapshotDelegate.modeMayBeAllowed(sessionId, mode);
        } catch (RuntimeException | Error e) {
            throw MetadataFailureException.wrap(decodeString(13743, -26362), e);
        }
    }

    // notification methods
    @Override
    public void notifyNewSession(String user, String sessionId, Map params)
            throws CreditsException, NotificationException, MetadataFailureException, SessionRequestException {
        try {
            // CreditsException and NotificationException from the backend reach the caller as
            // thrown.
            this.mainDelegate.notifyNewSession(user, sessionId, params);
        } catch (RuntimeException | Error e) {
            throw MetadataFailureException.wrap(decodeString(13755, 14361), e);
        }
    }

    @Override
    public int getSessionTimeToLive(String user, String sessionId)
            throws MetadataFailureException, SessionCloseException {
        try {
            return this.mainDelegate.getSessionTimeToLive(user, sessionId);
        } catch (RuntimeException | Error e) {
            throw MetadataFailureException.wrap(decodeString(13751, 14834), e);
        }
    }

    private void logNotifyNewTablesPlaceholder() {
        try {
            // Startup log for the optional tables method, with the same rethrow and warning
            // behaviour as the getItems check.
            Method notifyTablesPh = this.methodLookup.find(PlaceholderMethod.NOTIFYNEWTABLES_PH1);
            if (notifyTablesPh != null) {
                this.logger.info(decodeString(13759, -2978) + this.id);
            } else {
                this.logger.warn(decodeString(13706, -16735) + this.id + decodeString(13758, 7218));
            }
        }
        catch (RuntimeException e) {
            throw e;
        }
    }

    @Override
    public void notifyNewTables(String sessionId, String adapterConf,
            TableInfo[] tables) throws CreditsException, NotificationException,
            MetadataFailureException, ItemRequestException {
        // Shared by the early failure below and by the wrap of delegate errors.
        String msg = decodeString(13733, -6570);
        if (placeholderChecksEnabled) {
            try {
                // When the checks are on and the optional method exists, the call fails here with
                // a MetadataFailureException and the delegate's notifyNewTables is never reached;
                // a null lookup result lets normal forwarding run.
                Method notifyTablesPh = this.methodLookup.find(
                        PlaceholderMethod.NOTIFYNEWTABLES_PH1);
                if (notifyTablesPh != null) {
                    throw MetadataFailureException.wrap(msg, new RuntimeException(decodeString(13708, 17791)));
                }
            } catch (RuntimeException e) {
                throw e;
            }
        }
        try {
            this.mainDelegate.notifyNewTables(sessionId, adapterConf, tables);
        } catch (RuntimeException | Error e) {
            throw MetadataFailureException.wrap(msg, e);
        }
    }

    @Override
    public void notifySessionClose(String sessionId)
            throws NotificationException, MetadataFailureException, SessionCloseException {
        try {
            this.mainDelegate.notifySessionClose(sessionId);
        } catch (RuntimeException | Error e) {
            throw MetadataFailureException.wrap(decodeString(13727, -29563), e);
        }
    }

    @Override
    public void notifyTablesClose(String sessionId, TableInfo[] tables)
            throws NotificationException, MetadataFailureException, SessionCloseException {
        try {
            this.mainDelegate.notifyTablesClose(sessionId, tables);
        } catch (RuntimeException | Error e) {
            throw MetadataFailureException.wrap(decodeString(13753, 6672), e);
        }
    }

    @Override
    public void notifyUser(String user, String sessionId, Map params)
            throws AccessException, CreditsException, MetadataFailureException, UserNotificationException {
        try {
            // Three-argument form; also the fallback target of notifyUserFallback.
            this.mainDelegate.notifyUser(user, sessionId, params);
        } catch (RuntimeException | Error e) {
            throw MetadataFailureException.wrap(decodeString(13744, -21902), e);
        }
    }

    @Override
    public void notifyUserFallback(String user, String sessionId, Map params, String fallbackMessage) throws AccessException, CreditsException, MetadataFailureException, UserNotificationException {
        // Set only by a MethodAccessException from the four-argument call.
        boolean fallback = false;
        try {
            // Tries the four-argument variant first.
            this.mainDelegate.notifyUser(user, sessionId, params, fallbackMessage);
        }
        catch (MethodAccessException e) {
            fallback = true;
        }
        catch (RuntimeException | Error e) {
            throw MetadataFailureException.wrap(decodeString(13739, -1125), e);
        }
        // The fallback runs outside the try, so its failures are wrapped with notifyUser's own
        // message rather than this method's.
        if (fallback) {
            this.notifyUser(user, sessionId, params);
        }
    }

    @Override
    public void notifyUserMessage(String user, String sessionId, String message)
            throws CreditsException, NotificationException, MetadataFailureException, MessageNotificationException {
        try {
            // Synchronous user messages use updateDelegate, the same proxy as
            // asyncNotifyUserMessage.
            this.updateDelegate.notifyUserMessage(user, sessionId, message);
        } catch (RuntimeException | Error e) {
            throw MetadataFailureException.wrap(decodeString(13734, 15184), e);
        }
    }

    @Override
    public boolean wantsTablesNotification(String user)
            throws MetadataFailureException, SessionRequestException {
        try {
            // Forwarded through mainDelegate; the user's answer is returned unchanged.
            return this.mainDelegate.wantsTablesNotification(user);
        } catch (RuntimeException | Error e) {
            throw MetadataFailureException.wrap(decodeString(13709, 14956), e);
        }
    }

    @Override
    public void notifyMpnDeviceAccess(String user, String sessionId,
            MpnDeviceInfo device) throws CreditsException,
                    NotificationException, MetadataFailureException, ItemRequestException {
        try {
            this.mainDelegate.notifyMpnDeviceAccess(user, sessionId, device);
        } catch(MethodAccessException e) {
            throw new CreditsException(0, decodeString(13721, 27285));
        } catch (RuntimeException | Error e) {
            throw MetadataFailureException.wrap(decodeString(13724, 30632), e);
        }
    }

    @Override
    public void notifyMpnSubscriptionActivation(String user, String sessionId,
            TableInfo table, MpnSubscriptionInfo subscription)
                    throws CreditsException, NotificationException, MetadataFailureException, ItemRequestException {
        try {
            this.mainDelegate.notifyMpnSubscriptionActivation(user, sessionId, table, subscription);
        } catch(MethodAccessException e) {
            // Same mapping and message as notifyMpnDeviceAccess.
            throw new CreditsException(0, decodeString(13721, 27285));
        } catch (RuntimeException | Error e) {
            throw MetadataFailureException.wrap(decodeString(13749, 22906), e);
        }
    }

    @Override
    public void notifyMpnDeviceTokenChange(String user, String sessionId,
            MpnDeviceInfo device, String newDeviceToken)
                    throws CreditsException, NotificationException, MetadataFailureException, ItemRequestException {
        try {
            this.mainDelegate.notifyMpnDeviceTokenChange(user, sessionId, device, newDeviceToken);
        } catch (MethodAccessException e) {
            // Same mapping to code 0, but with a message of its own.
            throw new CreditsException(0, decodeString(13735, -18877));
        } catch (RuntimeException | Error e) {
            throw MetadataFailureException.wrap(decodeString(13716, 30774), e);
        }
    }
    
    private void logMpnTriggerPlaceholder() {
        try {
            // Startup log for the optional trigger method; only run when mpnTriggerEnabled is set.
            Method notifyMpnTrigger = this.methodLookup.find(PlaceholderMethod.NOTIFYMPNTRIGGERFIRED_PH1);
            if (notifyMpnTrigger != null) {
                this.logger.info(decodeString(13702, -7416) + this.id);
            } else {
                this.logger.warn(decodeString(13719, 25104) + this.id + decodeString(13758, 7218));
            }
        }
        catch (RuntimeException e) {
            throw e;
        }
    }

    @Override
    public boolean isMpnTriggerEnabled() {
        // Reports the class-wide flag, so every instance answers alike whatever its backend
        // offers.
        return mpnTriggerEnabled;
    }

    @Override
    public void notifyMpnTriggerFired(MpnDeviceInfo deviceInfo,
                                      String adapter, String sessionId, List<String> triggerSubscriptionKeys,
                                      List<String> triggerItemNames, String triggerUser, String triggerItemName,
                                      boolean isSate)
            throws NotificationException, MetadataFailureException, UpdateProcessingException {

        // Callers must check isMpnTriggerEnabled first; with assertions disabled this line has no
        // effect.
        assert mpnTriggerEnabled;


        if (methodLookup.find(PlaceholderMethod.NOTIFYMPNTRIGGERFIRED_PH1) == null) {
        }
        try {
            // Goes through initDelegate, the proxy without a logging layer.
            initDelegate.notifyMpnTriggerFired(deviceInfo, adapter, sessionId,
                                                       triggerSubscriptionKeys,
                                                       triggerItemNames, triggerUser, triggerItemName,
                                                       isSate);
        } catch (MethodAccessException e) {
            // The MethodAccessException itself is dropped; its cause is kept under a new Exception
            // naming this provider, and that is wrapped.
            Exception failure = new Exception(decodeString(13696, 6659) + this.id, e.getCause());
            throw MetadataFailureException.wrap(decodeString(13726, -7291), failure);
        } catch (NotificationException e) {
            // Kept unwrapped so the caller receives the declared NotificationException.
            throw e;
        } catch (RuntimeException | Error e) {
            throw MetadataFailureException.wrap(decodeString(13697, -24701), e);
        }
    }

    /**
     * Returns true only when parameter number pos, counted from 1, is a parameterized type whose
     * type arguments equal expected in order. For pos 5 it inspects index 4:
     * CompletableFuture<Void> has arguments {Void.class} and matches, while a raw
     * CompletableFuture or a method with only four parameters gives false.
     */
    private boolean hasTypeArguments(Method method, int pos, Class[] expected) {
        Type[] paramTypes = method.getGenericParameterTypes();
        // The length check guards the pos - 1 index; pos must be at least 1.
        if (paramTypes.length < pos || ! (paramTypes[pos - 1] instanceof ParameterizedType)) {
            return false;
        }

        ParameterizedType delegateType = (ParameterizedType) paramTypes[pos - 1];
        Type[] actual = delegateType.getActualTypeArguments();

        // Arrays.equals compares element by element with equals, so a Class in expected matches
        // the same Class as a type argument, while a wildcard or type variable does not.
        if (! Arrays.equals(actual, expected)) {
            return false;
        }

        return true;
    }

    /**
     * Decides once, during construction, whether asyncNotifyUser can be offered; logs the outcome
     * through logger.
     */
    private boolean initAsyncNotifyUser() {
        // With reflectionDisabled true both gates below are bypassed; otherwise reflectionEnabled
        // must be true and ClassCompat must accept the backend class before the lookup runs.
        if (reflectionDisabled) {
            // ignore
        } else if (! reflectionEnabled) {
            return false;
        } else if (! ClassCompat.isCompatible(this.backend.getClass())) {
            return false;
        }

        Method delegateMethod = this.methodLookup.find(PlaceholderMethod.ASYNCNOTIFYUSER_PH1);
        // Requires the fifth parameter to carry exactly Void, matching the CompletableFuture<Void>
        // that asyncNotifyUser passes as its fifth argument; a mismatching signature counts as
        // absent.
        if (delegateMethod != null && ! this.hasTypeArguments(delegateMethod, 5, new Class[] {Void.class})) {
            delegateMethod = null;
        }
        if (delegateMethod != null) {
            this.logger.info(decodeString(13725, 895) + this.id);
            return true;
        } else {
            this.logger.warn(decodeString(13698, -30599) + this.id + decodeString(13758, 7218));
            return false;
        }
    }

    @Override
    public boolean isAsyncNotifyUserEnabled() {
        return asyncNotifyUserEnabled;
    }

    @Override
    public void asyncNotifyUser(String user, String sessionId, Map params, String fallbackMessage, UserNotificationCallback callback) throws MetadataFailureException, AsyncNotificationException {
        // Callers must check isAsyncNotifyUserEnabled first.
        assert this.asyncNotifyUserEnabled;

        decodeString(13729, 13001);
        // Turns the future's outcome into one callback method: null means success, AccessException
        // and CreditsException keep their types, and anything else arrives wrapped as a failure.
        Consumer<Throwable> safeCallback = error -> {
            if (error == null) {
                callback.onSuccess();
            } else if (error instanceof AccessException) {
                callback.onAccessException((AccessException) error);
            } else if (error instanceof CreditsException) {
                callback.onCreditsException((CreditsException) error);
            } else {
                callback.onFailure(MetadataFailureException.wrap(decodeString(13731, -15071), error));
            }
        };
        // The future is created before the delegate call so the backend can complete it later; the
        // log text is built only when the supplier is invoked.
        CompletableFuture<Void> callbackFuture = handleAsyncCallback(safeCallback, () -> decodeString(13722, -27263) + user + decodeString(13736, -28148) + this.id, this.logger);
        try {
            // A RuntimeException or Error thrown synchronously is wrapped and thrown to the caller
            // here; this method does not pass it to callback.
            this.mainDelegate.asyncNotifyUser(user, sessionId, params, fallbackMessage, callbackFuture);
        } catch (RuntimeException | Error e) {
            throw MetadataFailureException.wrap(decodeString(13731, -15071), e);
        }
    }

    /**
     * Same gating as initAsyncNotifyUser, but probes the message method and logs through
     * messageLogger.
     */
    private boolean initAsyncNotifyUserMessage() {
        if (reflectionDisabled) {
            // ignore
        } else if (! reflectionEnabled) {
            return false;
        } else if (! ClassCompat.isCompatible(this.backend.getClass())) {
            return false;
        }

        Method delegateMethod = this.methodLookup.find(PlaceholderMethod.ASYNCNOTIFYUSERMESSAGE_PH1);
        // Requires the fourth parameter to carry exactly Void, matching the future that
        // asyncNotifyUserMessage passes as its fourth argument.
        if (delegateMethod != null && ! this.hasTypeArguments(delegateMethod, 4, new Class[] {Void.class})) {
            delegateMethod = null;
        }
        if (delegateMethod != null) {
            this.messageLogger.info(decodeString(13752, -19863) + this.id);
            return true;
        } else {
            // The warning ends with a different table entry from the other probes.
            this.messageLogger.warn(decodeString(13705, 8144) + this.id + decodeString(13717, -30287));
            return false;
        }
    }

    @Override
    public boolean isAsyncNotifyUserMessageEnabled() {
        return asyncNotifyUserMessageEnabled;
    }

    @Override
    public void asyncNotifyUserMessage(String user, String sessionId, String messageText, MessageNotificationCallback callback) throws MetadataFailureException, AsyncNotificationException {
        // Callers must check isAsyncNotifyUserMessageEnabled first.
        assert this.asyncNotifyUserMessageEnabled;

        decodeString(13704, 17652);
        // Same translation as in asyncNotifyUser, except that NotificationException takes the
        // place of AccessException as the second typed outcome.
        Consumer<Throwable> safeCallback = error -> {
            if (error == null) {
                callback.onSuccess();
            } else if (error instanceof CreditsException) {
                callback.onCreditsException((CreditsException) error);
            } else if (error instanceof NotificationException) {
                callback.onNotificationException((NotificationException) error);
            } else {
                callback.onFailure(MetadataFailureException.wrap(decodeString(13701, -11118), error));
            }
        };
        // Traced against messageLogger, with a message naming only the provider id.
        CompletableFuture<Void> callbackFuture = handleAsyncCallback(safeCallback, () -> decodeString(13710, -15367) + this.id, this.messageLogger);
        try {
            // Goes through updateDelegate, matching the synchronous notifyUserMessage.
            this.updateDelegate.asyncNotifyUserMessage(user, sessionId, messageText, callbackFuture);
        } catch (RuntimeException | Error e) {
            throw MetadataFailureException.wrap(decodeString(13701, -11118), e);
        }
    }

    /**
     * Builds the future handed to the backend, capturing the calling thread's EventLog so the
     * completion can trace against it even when another thread completes the future.
     */
    private static CompletableFuture<Void> handleAsyncCallback(Consumer<Throwable> callback, Supplier<String> errorMessageSupplier, Logger logger) {
        EventLog state = ConnectionHost.currentEvents();
        // Flushed before the delegate ever sees the future.
        state.flush();
        CompletableFuture<Void> future = new CompletableFuture<>();
        // Attached before the future escapes, so it runs on the thread that completes it; it
        // traces first, then submits a CallbackTask so the user callback runs on the
        // CallbackExecutor rather than on the completing thread.
        future.handle((v, error) -> {
            // A CompletableFuture<Void> completes with null; error is null on success, which the
            // callback treats as success.
            assert v == null;
            state.trace(errorMessageSupplier, logger);
            CallbackExecutor.submit(new CallbackTask(callback, error));
            return null;
        });
        // The stage returned by handle is not kept; callers only complete this future.
        return future;
    }

    // Decodes (and caches) an entry of the encrypted string table.
    private static String decodeString(int id, int seed) {
        // XOR with 0x35ae maps the ids in use to table slots; for example 13745 (0x35b1) gives
        // 0x1f = 31 and 13696 (0x3580) gives 0x2e = 46.
        int index = (id ^ 0x35ae) & 0xffff;
        // An unfilled slot gives an empty string and is not cached, so the check repeats on each
        // call.
        if (encodedStrings[index] == null) return "";
        // Each slot is decoded once; the cache is filled without locking, so concurrent first
        // calls may each decode the entry, producing equal results.
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int base;
            // The first packed character, masked to 8 bits, selects a base from a fixed 256-entry
            // table; the base offsets both halves of the seed.
            switch (chars[0] & 0xff) {
                case 0: base = 237; break;
                case 1: base = 112; break;
                case 2: base = 224; break;
                case 3: base = 213; break;
                case 4: base = 150; break;
                case 5: base = 239; break;
                case 6: base = 78; break;
                case 7: base = 219; break;
                case 8: base = 161; break;
                case 9: base = 6; break;
                case 10: base = 117; break;
                case 11: base = 30; break;
                case 12: base = 180; break;
                case 13: base = 90; break;
                case 14: base = 37; break;
                case 15: base = 243; break;
                case 16: base = 3; break;
                case 17: base = 28; break;
                case 18: base = 96; break;
                case 19: base = 95; break;
                case 20: base = 49; break;
                case 21: base = 67; break;
                case 22: base = 182; break;
                case 23: base = 183; break;
                case 24: base = 223; break;
                case 25: base = 93; break;
                case 26: base = 85; break;
                case 27: base = 129; break;
                case 28: base = 250; break;
                case 29: base = 120; break;
                case 30: base = 118; break;
                case 31: base = 48; break;
                case 32: base = 41; break;
                case 33: base = 242; break;
                case 34: base = 62; break;
                case 35: base = 186; break;
                case 36: base = 130; break;
                case 37: base = 185; break;
                case 38: base = 8; break;
                case 39: base = 189; break;
                case 40: base = 158; break;
                case 41: base = 32; break;
                case 42: base = 151; break;
                case 43: base = 198; break;
                case 44: base = 5; break;
                case 45: base = 179; break;
                case 46: base = 24; break;
                case 47: base = 218; break;
                case 48: base = 248; break;
                case 49: base = 68; break;
                case 50: base = 26; break;
                case 51: base = 206; break;
                case 52: base = 9; break;
                case 53: base = 160; break;
                case 54: base = 58; break;
                case 55: base = 169; break;
                case 56: base = 215; break;
                case 57: base = 106; break;
                case 58: base = 207; break;
                case 59: base = 143; break;
                case 60: base = 13; break;
                case 61: base = 204; break;
                case 62: base = 188; break;
                case 63: base = 140; break;
                case 64: base = 202; break;
                case 65: base = 115; break;
                case 66: base = 2; break;
                case 67: base = 42; break;
                case 68: base = 178; break;
                case 69: base = 167; break;
                case 70: base = 149; break;
                case 71: base = 18; break;
                case 72: base = 141; break;
                case 73: base = 59; break;
                case 74: base = 45; break;
                case 75: base = 199; break;
                case 76: base = 235; break;
                case 77: base = 76; break;
                case 78: base = 134; break;
                case 79: base = 126; break;
                case 80: base = 122; break;
                case 81: base = 92; break;
                case 82: base = 39; break;
                case 83: base = 116; break;
                case 84: base = 157; break;
                case 85: base = 212; break;
                case 86: base = 236; break;
                case 87: base = 154; break;
                case 88: base = 234; break;
                case 89: base = 216; break;
                case 90: base = 238; break;
                case 91: base = 74; break;
                case 92: base = 233; break;
                case 93: base = 31; break;
                case 94: base = 210; break;
                case 95: base = 12; break;
                case 96: base = 82; break;
                case 97: base = 103; break;
                case 98: base = 105; break;
                case 99: base = 144; break;
                case 100: base = 109; break;
                case 101: base = 69; break;
                case 102: base = 146; break;
                case 103: base = 4; break;
                case 104: base = 35; break;
                case 105: base = 138; break;
                case 106: base = 98; break;
                case 107: base = 170; break;
                case 108: base = 46; break;
                case 109: base = 43; break;
                case 110: base = 72; break;
                case 111: base = 50; break;
                case 112: base = 251; break;
                case 113: base = 193; break;
                case 114: base = 110; break;
                case 115: base = 176; break;
                case 116: base = 125; break;
                case 117: base = 84; break;
                case 118: base = 137; break;
                case 119: base = 56; break;
                case 120: base = 33; break;
                case 121: base = 222; break;
                case 122: base = 121; break;
                case 123: base = 225; break;
                case 124: base = 220; break;
                case 125: base = 177; break;
                case 126: base = 73; break;
                case 127: base = 245; break;
                case 128: base = 168; break;
                case 129: base = 217; break;
                case 130: base = 166; break;
                case 131: base = 25; break;
                case 132: base = 66; break;
                case 133: base = 19; break;
                case 134: base = 214; break;
                case 135: base = 190; break;
                case 136: base = 22; break;
                case 137: base = 128; break;
                case 138: base = 111; break;
                case 139: base = 172; break;
                case 140: base = 94; break;
                case 141: base = 71; break;
                case 142: base = 195; break;
                case 143: base = 136; break;
                case 144: base = 147; break;
                case 145: base = 79; break;
                case 146: base = 34; break;
                case 147: base = 10; break;
                case 148: base = 38; break;
                case 149: base = 163; break;
                case 150: base = 108; break;
                case 151: base = 11; break;
                case 152: base = 127; break;
                case 153: base = 230; break;
                case 154: base = 100; break;
                case 155: base = 191; break;
                case 156: base = 145; break;
                case 157: base = 175; break;
                case 158: base = 181; break;
                case 159: base = 14; break;
                case 160: base = 171; break;
                case 161: base = 20; break;
                case 162: base = 44; break;
                case 163: base = 152; break;
                case 164: base = 131; break;
                case 165: base = 51; break;
                case 166: base = 86; break;
                case 167: base = 53; break;
                case 168: base = 164; break;
                case 169: base = 88; break;
                case 170: base = 55; break;
                case 171: base = 113; break;
                case 172: base = 252; break;
                case 173: base = 114; break;
                case 174: base = 57; break;
                case 175: base = 253; break;
                case 176: base = 159; break;
                case 177: base = 221; break;
                case 178: base = 132; break;
                case 179: base = 81; break;
                case 180: base = 241; break;
                case 181: base = 40; break;
                case 182: base = 165; break;
                case 183: base = 153; break;
                case 184: base = 27; break;
                case 185: base = 64; break;
                case 186: base = 91; break;
                case 187: base = 211; break;
                case 188: base = 148; break;
                case 189: base = 197; break;
                case 190: base = 162; break;
                case 191: base = 135; break;
                case 192: base = 174; break;
                case 193: base = 52; break;
                case 194: base = 80; break;
                case 195: base = 227; break;
                case 196: base = 61; break;
                case 197: base = 133; break;
                case 198: base = 36; break;
                case 199: base = 124; break;
                case 200: base = 205; break;
                case 201: base = 249; break;
                case 202: base = 209; break;
                case 203: base = 70; break;
                case 204: base = 0; break;
                case 205: base = 139; break;
                case 206: base = 142; break;
                case 207: base = 231; break;
                case 208: base = 226; break;
                case 209: base = 254; break;
                case 210: base = 65; break;
                case 211: base = 208; break;
                case 212: base = 200; break;
                case 213: base = 47; break;
                case 214: base = 101; break;
                case 215: base = 87; break;
                case 216: base = 192; break;
                case 217: base = 232; break;
                case 218: base = 102; break;
                case 219: base = 89; break;
                case 220: base = 54; break;
                case 221: base = 155; break;
                case 222: base = 77; break;
                case 223: base = 83; break;
                case 224: base = 194; break;
                case 225: base = 119; break;
                case 226: base = 240; break;
                case 227: base = 201; break;
                case 228: base = 255; break;
                case 229: base = 203; break;
                case 230: base = 60; break;
                case 231: base = 16; break;
                case 232: base = 63; break;
                case 233: base = 229; break;
                case 234: base = 7; break;
                case 235: base = 15; break;
                case 236: base = 184; break;
                case 237: base = 107; break;
                case 238: base = 173; break;
                case 239: base = 247; break;
                case 240: base = 104; break;
                case 241: base = 196; break;
                case 242: base = 97; break;
                case 243: base = 75; break;
                case 244: base = 156; break;
                case 245: base = 246; break;
                case 246: base = 17; break;
                case 247: base = 1; break;
                case 248: base = 228; break;
                case 249: base = 29; break;
                case 250: base = 244; break;
                case 251: base = 187; break;
                case 252: base = 21; break;
                case 253: base = 23; break;
                case 254: base = 99; break;
                default: base = 123; break;
            }
            // Low seed byte minus base, wrapped into 0 to 255; seed 7218 (0x1c32) has low byte 50,
            // so with a base of 60 the key is 50 - 60 + 256 = 246.
            int evenKey = (seed & 0xff) - base;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // High byte of the low 16 bits; the & 0xffff lets negative seeds work, so -23173
            // becomes 0xa57b, giving 165 here and 123 for the low byte.
            int oddKey = ((seed & 0xffff) >>> 8) - base;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions use separate running keys, each starting from its half of the
            // seed.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    // After each character the key is rotated right by 3 within a byte and mixed
                    // with the character just decoded, so each later character at the same parity
                    // depends on all earlier ones; a key of 1 rotates to 32 before that XOR.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Once cached, the slot is returned for its id without consulting the seed again.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }
}
