/*
 * Builds the registry of data sets and subscription sets from the configuration files and sets up
 * the class-path references their providers load from. The constructor picks a config reader and
 * prepares the class-path references. `load` then runs the whole sequence: it installs the
 * built-in providers, and the kext ones when the bridge is enabled. Next come the subscription
 * sets from any extra files, then the data sets, which may refer to those subscription sets by
 * name, and then validation. The two maps are shared state that later steps read and check for
 * duplicates. All log and error texts come from `decode`, which decodes a stored string on first
 * use and caches it.
 */
package com.soldanor.metadata.remote.compat;

import com.soldanor.boot.ClassLoaders;
import com.soldanor.engine.worker.Worker;
import com.soldanor.extension.KextBridge;
import com.soldanor.extension.KextException;
import com.soldanor.info.RemoteMetadataAdapter;
import com.soldanor.info.SubscriptionRouter;
import com.soldanor.init.ConfigLoader;
import com.soldanor.init.InvalidConfigException;
import com.soldanor.init.Logger;
import com.soldanor.init.XmlUtils;
import com.soldanor.interfaces.data.DataProvider;
import com.soldanor.interfaces.data.DataProviderException;
import com.soldanor.interfaces.metadata.MetadataProvider;
import com.soldanor.interfaces.metadata.MetadataProviderException;
import com.soldanor.kext.KextLogger;
import com.soldanor.kext.KextLoggingServices;
import com.soldanor.kext.providers.KextProviderConfHelper;
import com.soldanor.session2.ClientSession;
import com.soldanor.session2.ServerContext;
import com.soldanor.metadata.remote.DataAdapterInfo;
import com.soldanor.metadata.remote.DefinitionException;
import com.soldanor.metadata.remote.FieldDef;
import com.soldanor.metadata.remote.ItemSchema;
import com.soldanor.metadata.remote.ItemValidationException;
import com.soldanor.metadata.remote.MetadataAdapterInfo;
import com.soldanor.metadata.remote.Sections;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Loads the metadata and data providers described by the configuration files.
 */
public class ProviderLoader extends BaseLoader {
    /**
     * Chosen once in the constructor, and every later step reads configuration through it. When it
     * is an `ExtendedConfigReader`, the extra-file, referenced-subscription and
     * referenced-set-name features become reachable.
     */
    private final ConfigReader configReader;
    private final Logger log;
    /**
     * Read once from the config reader. When false, `metadataFile` stays null, so each use of that
     * field is guarded by this flag or by an assertion on it.
     */
    private final boolean metadataEnabled;
    /**
     * Class-path reference built on the metadata class loader. `configureDataSet` and
     * `createSubscriptionSet` pass it as the second argument when they create per-set references.
     */
    private final FileRef metadataFile;
    /**
     * Built on the system class loader. It is passed to the per-set metadata references of
     * section-3 data sets, and its entries are logged at the end of `load` only when it has any.
     */
    private final FileRef jarFile;
    /**
     * Built on the lib class loader and passed to the per-set adapter references of section-3 data
     * sets.
     */
    private final FileRef libFile;
    /**
     * Data set name to schema. It holds the built-in set, the kext set when enabled, and every set
     * read from config. Names must be unique across all of these, because `loadDataSets` rejects a
     * name that is already present.
     */
    private final Map<String,ItemSchema> dataSets;
    /**
     * Subscription set name to field definition. `installKextProviders` and `loadSubscriptionSets`
     * fill it before any data set is configured, because data sets look entries up here by name.
     */
    private final Map<String,FieldDef> subscriptionSets;

    /**
     * Filled once by the static initializer with 60 slots, and indexed by `decode`.
     */
    private static final String[] encodedStrings;
    /**
     * Lazily filled cache parallel to `encodedStrings`. A slot stays null until `decode` first
     * asks for that index.
     */
    private static final String[] decodedStrings;

    static {
        // Unpacks the stored text into `strings`. Each part is read at a length given by the
        // character just before it, XOR-ed position by position with the current key and a mask
        // that cycles every 7 characters, interned, and stored at the next free slot.
        String[] strings = new String[60];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Length of the first part. Each later part takes its length from the character at `pos`
        // that follows the previous part.
        int partLength = '\u0017';
        int pos = -1;
        // Key for the first packed text. The second packed text restarts with key 26.
        int key = 42;
        boolean lastPart = false;
        while (true) {
            // Steps over the length character. Starting at -1 lets the first part begin at index
            // 0, where there is no length character.
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask depends only on the position within the part modulo 7, so positions 0,
                // 7, 14 and so on share a mask.
                switch (i % 7) {
                    case 0: mask = 104; break;
                    case 1: mask = 14; break;
                    case 2: mask = 55; break;
                    case 3: mask = 65; break;
                    case 4: mask = 90; break;
                    case 5: mask = 58; break;
                    default: mask = 82; break;
                }
                // `key ^ mask` is constant for a given key and position class. Because XOR undoes
                // itself, applying it once recovers each character.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            // Interning makes equal decoded texts share one instance. The `count` slot is filled
            // in unpack order, which fixes the index `decode` later uses.
            strings[count++] = new String(chars).intern();
            pos += partLength;
            // More text remains, so the character at `pos` gives the next part length, and the
            // loop goes round again, with the next iteration's `pos++` moving past it.
            if (pos < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            // The loop ends only after both packed texts have been consumed. The second pass sets
            // `lastPart`, so reaching the end again exits.
            if (lastPart) {
                break;
            }
            // the second part is decoded with another key
            lastPart = true;
            packed = "";
            packedLength = packed.length();
            // The second text starts with a 47-character part, and `pos` is reset so that the
            // shared `pos++` lands on index 0 again.
            partLength = '/';
            pos = -1;
            key = 26;
        }
        encodedStrings = strings;
        // Same size as `encodedStrings`, so both arrays share the index range that `decode`
        // computes.
        decodedStrings = new String[60];
    }

    /**
     * Creates a new instance.
     * @param session passed to the base loader and to the default config reader.
     * @param worker passed to the base loader.
     * @param log the Logger for the loading operations.
     */
    public ProviderLoader(ClientSession session, Worker worker, Logger log) {
        // The base loader gets session, worker and log first. The maps are then created before
        // anything can use them, and the config reader is chosen before `metadataEnabled` is read
        // from it.
        super(session, worker, log);
        this.dataSets = new HashMap<String,ItemSchema>();
        this.subscriptionSets = new HashMap<String,FieldDef>();
        this.log = log;
        KextProviderConfHelper providerHelper = null;
        // The kext services are static and may be absent. In that case, or when no helper is
        // returned, the default reader is used.
        if (ServerContext.kextServices != null) {
            KextLogger kLog = KextLoggingServices.getLogger(log);
            providerHelper = ServerContext.kextServices.getProviderConfHelper(ConfigLoader.getConfigDir(), kLog);
        }
        // compose configReader
        ConfigReader cr = null;
        // A non-null helper means configuration is read through the kext provider configuration.
        // Otherwise `DefaultConfigReader` reads it using the session and log.
        if (providerHelper != null) {
            cr = new ProviderConfigReader(providerHelper);
        } else {
            cr = new DefaultConfigReader(session, log);
        }
        this.configReader = cr;
        // Read after `configReader` is set, because that reader decides the flag.
        this.metadataEnabled = configReader.isMetadataEnabled();
        if (this.metadataEnabled) {
            // The metadata reference exists only when metadata is enabled, so code that needs it
            // checks `metadataEnabled` first.
            this.metadataFile = new FileRef(decode(-2735, -4726), ClassLoaders.getMetadataLoader());
        } else {
            this.metadataFile = null;
        }
        // Built with the system class loader, unlike the other two references, which use loaders
        // from `ClassLoaders`.
        this.jarFile = new FileRef(decode(-2744, -5118),
                ClassLoader.getSystemClassLoader());
        // Built with the lib class loader, unlike `jarFile`, which uses the system class loader.
        this.libFile = new FileRef(decode(-2698, -28329), ClassLoaders.getLibLoader());
    }

    /**
     * Returns the live map, not a copy, so callers see later additions and any change they make
     * affects this loader.
     */
    public Map<String,ItemSchema> getDataSets() {
        return dataSets;
    }
    /**
     * Returns the live map. `subscriptionSetsOf` exposes the same instance to same-package code.
     */
    public Map<String,FieldDef> getSubscriptionSets() {
        return subscriptionSets;
    }

    /**
     * Loads the providers: installs the built-in ones, reads the configuration
     * files, builds the data sets and subscription sets and validates them.
     * When info logging is enabled, the class paths used are logged at the
     * end, also on failure.
     * @throws LoadException in case of unrecoverable errors while loading:
     * see the related exception message for additional info.
     * @throws InvalidConfigException in case of errors in configuration:
     * see the related exception message for additional info.
     */
    public void load() throws LoadException,
            MetadataProviderException, DataProviderException, InvalidConfigException,
            IOException, ItemValidationException, DefinitionException {
        // Set to true only as the last step of the try block, after validation succeeds.
        boolean success = false;
        try {
            // add the metadata directory to the metadata class path
            if (this.metadataEnabled) {
                // The metadata directory is added before any provider is created, so metadata-side
                // classes can be found from it.
                File metadataDir = ConfigLoader.resolveDir(decode(-2723, 13614), decode(-2704, 5696));
                try {
                    metadataFile.addDirectory(metadataDir);
                } catch (MalformedURLException e) {
                    // Only the exception's text is kept. The `MalformedURLException` is not
                    // attached as a cause.
                    throw new LoadException(decode(-2703, -13383) + e);
                }
            }
            LoadContext loadCtx = new LoadContext();
            // Built-in providers are installed before config files are read. This makes their
            // names occupy `dataSets` first, so a configured data set with the same name is
            // rejected as a duplicate.
            installBuiltInProviders();
            // The kext data set and providers must exist before `loadDataSets`, because
            // `configureDataSet` fetches the kext field by `kextSetName` and asserts it is
            // present.
            if (KextBridge.isEnabled()) {
                installKextDataSet();
                installKextProviders();
            }

            log.info(decode(-2745, -10609));
            File configDir = ConfigLoader.resolveFile(decode(-2733, 20949), (File) null);

            // Files are listed first but parsed only after the extra files, because data sets may
            // refer to subscription sets by name.
            List<File> configFiles = configReader.getConfigFiles(configDir);
            // extra step
            if (configReader instanceof ExtendedConfigReader) {
                // Subscription sets load before data sets, so `addReferencedSubscription` can find
                // every set it names in `subscriptionSets`.
                loadSubscriptionSets(((ExtendedConfigReader)configReader).getExtraConfigFiles(configDir), loadCtx);
            }
            loadDataSets(configFiles, loadCtx);
            // Validation runs only after every file has loaded, so cross-set references can
            // resolve against the complete maps.
            validate(loadCtx);
            success = true;

        } catch (Throwable e) {
            // On any failure, the class paths built so far are dumped at info level before the
            // exception is passed on, so the log shows what was on each path. `commonFile` is
            // inherited from the base loader and is dumped when metadata is enabled or when it has
            // entries.
            if (log.isInfoEnabled()) {
                if (success) {
                    log.info(decode(-2749, 20080));
                } else {
                    log.info(decode(-2708, 32262));
                }
                if (metadataEnabled) {
                    log.info(decode(-2734, -6291) + metadataFile.describe());
                    metadataFile.dumpTo(log, decode(-2696, 16205));
                }
                if (jarFile.hasEntries()) {
                    log.info(decode(-2734, -6291) + jarFile.describe());
                    jarFile.dumpTo(log, decode(-2696, 16205));
                }
                if (libFile.hasEntries()) {
                    log.info(decode(-2734, -6291) + libFile.describe());
                    libFile.dumpTo(log, decode(-2696, 16205));
                }
                if (metadataEnabled || commonFile.hasEntries()) {
                    log.info(decode(-2734, -6291) + commonFile.describe());
                    commonFile.dumpTo(log, decode(-2696, 16205));
                }
            }
            // The caught exception is rethrown unchanged, so callers get the original type and
            // stack. The method's `throws` clause covers the checked types the try block can
            // raise.
            throw e;
        }
        // The success path dumps the same four class-path references. The metadata reference is
        // logged with its own prefix and separator strings.
        if (log.isInfoEnabled()) {
            if (success) {
                log.info(decode(-2748, -28381));
            } else {
                log.info(decode(-2752, -24140));
            }
            if (metadataEnabled) {
                log.info(decode(-2697, -7120) + metadataFile.describe());
                metadataFile.dumpTo(log, decode(-2699, 30644));
            }
            if (jarFile.hasEntries()) {
                log.info(decode(-2734, -6291) + jarFile.describe());
                jarFile.dumpTo(log, decode(-2696, 16205));
            }
            if (libFile.hasEntries()) {
                log.info(decode(-2734, -6291) + libFile.describe());
                libFile.dumpTo(log, decode(-2696, 16205));
            }
            if (metadataEnabled || commonFile.hasEntries()) {
                log.info(decode(-2734, -6291) + commonFile.describe());
                commonFile.dumpTo(log, decode(-2696, 16205));
            }
        }
        // Logged at info level whether or not `isInfoEnabled` is true, and only when no exception
        // escaped.
        log.info(decode(-2732, 30766));
    }

    // installs the built-in providers
    private void installBuiltInProviders() throws MetadataProviderException, DataProviderException,
            LoadException {

        // Install the built-in remote metadata Adapter.
        log.info(decode(-2713, -22504));
        // Builds one schema whose metadata side wraps a `RemoteMetadataAdapter` and whose data
        // side wraps a `SubscriptionRouter`, then stores it under the built-in name. Both
        // providers are initialised here rather than later, so a failure shows up during loading.
        try {
            ItemSchema schema = new ItemSchema(true);

            // The metadata handler is created with the provider instance already built. The `true`
            // flag is passed here, as it is for the kext data set, and unlike the kext providers.
            MetadataProvider hDAdapter = new RemoteMetadataAdapter();
            String hDName = decode(-2746, -4530);
            MetadataAdapterInfo hDMetadata = MetadataAdapterInfo.create(hDName);
            DataProviderHandler hDAdH = new DataProviderHandler(this, hDAdapter, hDName, true);
            schema.registerMetadata(hDAdH, hDMetadata);

            log.info(decode(-2729, -25783));
            // Initialised with an empty parameter map and null for the second argument. The data
            // provider below gets null for both.
            hDAdapter.init(new HashMap<String,String>(), null);

            DataProvider hAdapter = new SubscriptionRouter(decode(-2700, 24581));
            String hName = decode(-2730, -7830);
            // The data adapter info is nested under the schema's metadata info, so the router is
            // registered as belonging to this data set's metadata adapter.
            DataAdapterInfo hMetadata = DataAdapterInfo.createNested(schema.getMetadataInfo(), hName);
            // `defaultSpec` is inherited from the base loader and is passed as the spec for the
            // built-in data handler.
            AdapterProviderHandler hAdH = new AdapterProviderHandler(this, hAdapter, hMetadata.toString(), defaultSpec);
            schema.registerData(hAdH, hMetadata);

            log.info(decode(-2702, -28561));
            // Initialised only after registration, so the schema already holds the handler when
            // `init` runs.
            hAdapter.init(null, null);

            // The schema is stored only after both `init` calls succeed, so a failure leaves
            // `dataSets` without the built-in entry.
            dataSets.put(hDName, schema);
        } catch (RuntimeException // from RemoteMetadataAdapter and
                                  // SubscriptionRouter.init(), add context
                | Error e) {
            // Runtime exceptions and errors from the two constructors or `init` calls are logged,
            // then wrapped so callers see a `LoadException` carrying the original as its cause.
            log.error(decode(-2716, 7829), e);
            throw new LoadException(decode(-2712, -25781), e);
        }
    }

    /**
     * Registers a data set with only a metadata handler and no provider instance, because the
     * handler gets null. No data side is registered, and it needs no initialisation.
     */
    private void installKextDataSet() {
        ItemSchema schema = new ItemSchema(true);

        String kextName = decode(-2701, 7061);
        MetadataAdapterInfo metadata = MetadataAdapterInfo.create(kextName);
        // Null provider with the `true` flag. Whatever this handler needs at run time has to come
        // from the handler itself.
        DataProviderHandler dAdH = new DataProviderHandler(this, null, kextName, true);
        schema.registerMetadata(dAdH, metadata);

        dataSets.put(kextName, schema);
    }

    /**
     * Creates the kext metadata and data providers through the bridge, initialises both, and joins
     * them into one field stored as a subscription set under `kextSetName`, which is inherited
     * from the base loader. `configureDataSet` later adds this field to every data set.
     */
    private void installKextProviders() throws MetadataProviderException,
            DataProviderException, LoadException {
        log.info(decode(-2690, -14297));
        try {
            MetadataProvider dAdapter = KextBridge.createMetadataProvider();
            String name = kextSetName;
            // Unlike the built-in handler, this metadata handler gets `false`. It is not
            // registered in any schema here. It travels only inside the field.
            DataProviderHandler dAdH = new DataProviderHandler(this, dAdapter, name, false);
            log.info(decode(-2689, -16653));
            // The metadata provider is initialised before the data provider is created, so a
            // metadata failure stops loading before the data side exists.
            dAdapter.init(new HashMap<String,String>(), null);

            DataProvider adapter = KextBridge.createDataProvider();
            // Not nested, unlike the built-in data info, because there is no schema here to nest
            // under.
            DataAdapterInfo metadata = DataAdapterInfo.create(name);
            AdapterProviderHandler adH = new AdapterProviderHandler(this, adapter, metadata.toString(), defaultSpec);
            log.info(decode(-2724, -17058));
            adapter.init(null, null);

            // Argument order is data-side handler, then metadata-side handler, then info.
            // `createSubscriptionSet` builds its fields in the same order.
            FieldDef field = new FieldDef(adH, dAdH, metadata);
            // The method is meant to run once per loader. The assertion is checked only with
            // assertions enabled, and otherwise a second call would silently replace the field.
            assert !subscriptionSets.containsKey(name);
            subscriptionSets.put(name, field);
        } catch (KextException e) {
            // Bridge failures get their own log text and wrapping message, separate from general
            // runtime errors.
            log.error(decode(-2715, -11542), e);
            throw new LoadException(decode(-2742, 17978), e);
        } catch (RuntimeException | Error e) {
            log.error(decode(-2736, 16206), e);
            throw new LoadException(decode(-2721, 6301), e);
        }
    }

    // loads the subscription sets from the extra configuration files
    private void loadSubscriptionSets(List<File> configFiles,
            LoadContext ctx) throws InvalidConfigException, IOException, LoadException {
        // The cast holds because `load` calls this method only after checking that `configReader`
        // is an `ExtendedConfigReader`.
        ExtendedConfigReader reader = (ExtendedConfigReader)configReader;

        for (File configFile : configFiles) {

            log.info(decode(-2711, 1257) + configFile.getAbsolutePath());
            try {
                // Parse errors reach the caller as whatever `XmlUtils` throws. Only runtime
                // exceptions and errors are wrapped below.
                Document configDoc = XmlUtils.parse(XmlUtils.read(configFile), log);
                for (Element subscriptionNode : reader.getSubscriptionSetNodes(configDoc)) {
                    DataSourceSpec id =
                            reader.getMetadataSpec(subscriptionNode);
                    DataSourceSpec sd =
                            reader.getSubscriptionSetSpec(subscriptionNode);

                    // Names must be unique across all extra files and the kext set. For example, a
                    // second node named like an earlier one, even in another file, fails here with
                    // `InvalidConfigException`.
                    if (subscriptionSets.containsKey(sd.name)) {
                        throw new InvalidConfigException(decode(-2691, -10913) + sd.name);
                    }
                    // The metadata spec carries no name of its own. `createSubscriptionSet` gives
                    // it the subscription set's name.
                    assert id.name == null;

                    // Each field is stored right after it is built, so a later node in the same
                    // file already sees it in the duplicate check.
                    FieldDef field = createSubscriptionSet(ctx, configFile, id, sd);
                    subscriptionSets.put(sd.name, field);
                    log.info(decode(-2751, -17022) + sd.name);
                }

            } catch (RuntimeException | Error e) {
                // The log carries the canonical path of the failing file. `getCanonicalPath` can
                // itself throw `IOException`, which would then replace the wrapped exception.
                log.error(decode(-2719, 5420) + configFile.getCanonicalPath(), e);
                throw new LoadException(decode(-2709, -24374), e);
            }
        }
    }

    /**
     * Parses each config file and builds one data set per data-set node. It rejects empty sets and
     * names already used by a data set or subscription set, configures the set's class paths and
     * handlers, and stores its schema.
     */
    private void loadDataSets(List<File> configFiles, LoadContext ctx)
            throws InvalidConfigException, IOException, LoadException {
        for (File configFile : configFiles) {

            log.info(decode(-2718, -24094) + configFile.getAbsolutePath());
            try {
                Document configDoc = XmlUtils.parse(XmlUtils.read(configFile), log);
                for (Element dataSetNode : configReader.getDataSetNodes(configDoc)) {
                    DataSourceSpec did = configReader.getDataSetSpec(dataSetNode);
                    Set<DataSourceSpec> dataSubscriptions = configReader.getSubscriptionSpecs(dataSetNode);
                    Set<DataSourceSpec> referencedSubscriptions;
                    // Only the extended reader supports references to subscription sets. With any
                    // other reader the set is empty, so `addReferencedSubscription` is never
                    // reached without an extended reader.
                    if (configReader instanceof ExtendedConfigReader) {
                        referencedSubscriptions = ((ExtendedConfigReader)configReader).getReferencedSubscriptions(dataSetNode);
                    } else referencedSubscriptions = new HashSet<DataSourceSpec>();
                    // The override flag is always read through `DefaultConfigReader`, whichever
                    // reader is in use.
                    boolean override = DefaultConfigReader.isOverride(dataSetNode);

                    // A data set needs at least one own subscription or one reference. A node with
                    // neither fails here before anything is registered.
                    if (dataSubscriptions.isEmpty() && referencedSubscriptions.isEmpty()) {
                        // empty data set
                        throw new InvalidConfigException(decode(-2747, -7431) + did.name);
                    }
                    // Built-in, kext and earlier configured data sets are already in the map, so
                    // any of their names is rejected here.
                    if (dataSets.containsKey(did.name)) {
                        throw new InvalidConfigException(decode(-2731, -10185) + did.name);
                    }
                    // Data set and subscription set names share one namespace, so a data set may
                    // not reuse a subscription set's name.
                    if (subscriptionSets.containsKey(did.name)) {
                        throw new InvalidConfigException(decode(-2707, 20254) + did.name + decode(-2692, 13836));
                    }

                    // Created with the shared load context, so references collected while building
                    // are resolved together in `validate`.
                    DataSetBuilder registry = DataSetBuilder.create(did.name, ctx, override);
                    // Relative class-path entries resolve against the directory that holds the
                    // config file.
                    configureDataSet(registry, configFile.getParentFile(), did,
                            dataSubscriptions, referencedSubscriptions);
                    // The schema is stored only after configuration succeeds, so a failed set
                    // never appears in `dataSets`.
                    dataSets.put(did.name, registry.getSchema());
                    log.info(decode(-2693, 11376) + did.name);
                }

            } catch (RuntimeException | Error e) {
                log.error(decode(-2722, -28231) + configFile.getCanonicalPath(), e);
                throw new LoadException(decode(-2743, 17724), e);
            }
        }
    }

    /**
     * Warns when no data set has content, then resolves the references collected during loading,
     * then validates every schema and every subscription-set field. With an empty `dataSets` map
     * the first loop does not run, so the warning is logged too.
     */
    private void validate(LoadContext ctx) throws LoadException,
            ItemValidationException, DefinitionException {
        boolean hasNonEmptyDataSet = false;
        log.info(decode(-2741, -1562));
        for (ItemSchema schema : dataSets.values()) {
            if (!schema.isEmpty()) {
                hasNonEmptyDataSet = true;
                break;
            }
        }
        if (!hasNonEmptyDataSet) {
            log.warn(decode(-2695, -21261));
        }

        // resolve the references collected while loading
        try {
            // Resolution waits until every file is loaded, so references to sets defined in later
            // files can still be found.
            ctx.resolve();
        } catch (ConfigException e) {
            log.error(e.getMessage(), e.getCause());
            // The wrapped exception carries the `ConfigException`'s cause, not the
            // `ConfigException` itself, whose message is only logged.
            throw new LoadException(decode(-2717, 15053), e.getCause());
        }

        // Schemas are validated before subscription-set fields, and each subscription-set field is
        // validated once here, however many data sets reference it.
        for (ItemSchema schema : dataSets.values()) {
            schema.validate(log);
        }
        for (FieldDef field : subscriptionSets.values()) {
            ItemSchema.validateField(field, log);
        }
    }

    /**
     * Picks the class-path references for a data set by its kind and adds the config directory to
     * them. It registers one metadata-side handler, then one data handler per own subscription,
     * then every referenced field. When kext is enabled, the kext field comes last.
     */
    private void configureDataSet(DataSetBuilder registry, File dir,
            DataSourceSpec did, Set<DataSourceSpec> dataSubscriptions,
            Set<DataSourceSpec> referencedSubscriptions
            ) throws InvalidConfigException, LoadException {
        FileRef metadataJar = null;
        FileRef adapterJar;
        // The kind decides where the data set's classes come from. Section-3 kinds use both the
        // lib and jar references, and the others use only the metadata reference.
        boolean section3 = Sections.isSection3(did.kind);
        // Non-section-3 kinds depend on `metadataFile`, so they fail with `LoadException` when
        // metadata is disabled, and `metadataJar` stays null.
        if (!section3) {
            if (metadataEnabled) {
                adapterJar = new FileRef(did.name + decode(-2705, -31947),
                        metadataFile);
            } else throw new LoadException(decode(-2738, -29176));
        }
        else {
            // Section-3 sets get two references: the adapter side on `libFile` and the metadata
            // side on `jarFile`. Both are named from the data set name plus a suffix.
            adapterJar = new FileRef(did.name +
                           decode(-2737, 8004), this.libFile);
            metadataJar = new FileRef(did.name + decode(-2705, -31947),
                        jarFile);
        }

        // The config directory is added before any handler is created, so handlers built
        // afterwards see it in their class paths.
        try {
            adapterJar.addDirectory(dir);
            if (metadataJar != null) metadataJar.addDirectory(dir);
        } catch (MalformedURLException e) {
            throw new LoadException(decode(-2739, -30338) + e);
        }

        // With kext enabled, the metadata side is a state handler. Otherwise it is a regular
        // metadata handler. Either way exactly one metadata-side handler is registered per data
        // set.
        if (KextBridge.isEnabled()) {
            addStateSubscription(registry, dir, adapterJar, metadataJar,
                    did);
        }
        else {
            addDataSubscription(registry, dir, adapterJar, metadataJar,
                    did);
        }

        // Each own subscription becomes a data handler nested under the data set's metadata info.
        for (DataSourceSpec id : dataSubscriptions) {
            addItemSubscription(registry, dir, adapterJar,
                    metadataJar, id);
        }

        // Referenced subscription sets are added as shared fields after the own subscriptions, so
        // their names are checked against a schema that already holds the own handlers.
        for (DataSourceSpec rd : referencedSubscriptions) {
            addReferencedSubscription(registry, rd);
        }

        // add the kext field
        if (KextBridge.isEnabled()) {
           // The kext field is always present here, because `load` installs it before loading data
           // sets whenever the bridge is enabled.
           FieldDef field = subscriptionSets.get(kextSetName);
           String dataSetName = kextFieldName;
           assert field != null;
           // The kext field name is reserved, so a referenced subscription already added under
           // that name makes configuration fail.
           if (registry.getSchema().containsField(dataSetName)) {
               throw new InvalidConfigException(decode(-2706, -31429) + dataSetName +
                     decode(-2694, 19442));
           }
           registry.addField(dataSetName, field);
        }
    }

    /**
     * Builds a field for one subscription set. Both handlers share one class-path reference rooted
     * in the config file's directory, and the metadata spec is renamed to the subscription set's
     * name.
     */
    private FieldDef createSubscriptionSet(LoadContext ctx, File configFile,
            DataSourceSpec id, DataSourceSpec sd) throws InvalidConfigException,
            LoadException {
        // `metadataFile` is null when metadata is disabled, so callers must reach this method only
        // with metadata enabled.
        assert metadataEnabled;

        // metadata jar
        FileRef mFile = new FileRef(sd.name + decode(-2750, 11667),
                metadataFile);
        // The directory of the config file is the base both for the reference and for each
        // relative class-path entry of the two specs.
        File dir = configFile.getParentFile();
        try {
            mFile.addDirectory(dir);
        } catch (MalformedURLException e) {
            throw new LoadException(decode(-2740, 8478) + e);
        }

        // The metadata spec's entries go into the same reference as the subscription spec's, so
        // both handlers load from one combined class path.
        ClassPathResolver.addEntries(id.classPath, dir, mFile);
        assert id.name == null;
        // The metadata spec has no name, so a copy is built with the subscription set's name and
        // the original kind and class path.
        DataSourceSpec uId =
                new DataSourceSpec(sd.name, id.kind, id.classPath);
        // Null is passed for the second jar, because a subscription set has only the one shared
        // reference.
        DataProviderHandler adH = new DataProviderHandler(this, uId, dir, mFile, null, ctx);

        // The subscription spec's class-path entries are added after the metadata handler is
        // created, but into the same reference.
        ClassPathResolver.addEntries(sd.classPath, dir, mFile);
        DataAdapterInfo meta = DataAdapterInfo.create(sd.name);
        AdapterProviderHandler dAdH = new AdapterProviderHandler(this, sd, meta, dir, mFile, null, ctx);

        // Same argument order as in `installKextProviders`: the data-side `AdapterProviderHandler`
        // first, then the metadata-side `DataProviderHandler`.
        return new FieldDef(dAdH, adH, meta);
    }

    /**
     * Adds the spec's class path to the adapter reference, and to the metadata reference when
     * there is one. It then registers a metadata handler that uses the data set's metadata
     * context.
     */
    private void addDataSubscription(DataSetBuilder registry, File dir,
            FileRef adapterJar, FileRef metadataJar, DataSourceSpec id
            ) throws InvalidConfigException, LoadException {
        // With a section-3 data set, entries go into both references, so the same entries appear
        // on the lib-based and the jar-based path.
        ClassPathResolver.addEntries(id.classPath, dir, adapterJar);
        if (metadataJar != null) ClassPathResolver.addEntries(id.classPath, dir, metadataJar);
        MetadataAdapterInfo meta = MetadataAdapterInfo.create(id.name);
        DataProviderHandler adH = new DataProviderHandler(this,
                id, dir, adapterJar, metadataJar, registry.getMetadataContext());
        registry.registerMetadata(adH, meta);
    }

    /**
     * Used instead of `addDataSubscription` when kext is enabled. Only the adapter reference gets
     * the spec's class-path entries, and the second reference reaches the state handler as it
     * stands.
     */
    private void addStateSubscription(DataSetBuilder registry, File dir,
            FileRef adapterJar, FileRef stateJar, DataSourceSpec id
            ) throws InvalidConfigException, LoadException {
        ClassPathResolver.addEntries(id.classPath, dir, adapterJar);
        MetadataAdapterInfo meta = MetadataAdapterInfo.create(id.name);
        StateHandler duH = new StateHandler(this,
                id, dir, adapterJar, stateJar, registry.getMetadataContext());
        registry.registerMetadata(duH, meta);
    }

    /**
     * Adds an existing subscription-set field to the data set under the reference's own name. The
     * same field instance is shared by every data set that references it.
     */
    private void addReferencedSubscription(DataSetBuilder registry,
            DataSourceSpec rd) throws InvalidConfigException {
        // The cast holds because referenced subscriptions are only non-empty with an extended
        // reader, and that reader maps the reference to a subscription set name.
        String kind = ((ExtendedConfigReader)configReader).getReferencedSetName(rd);
        // Subscription sets must already be loaded. A reference to a name that no extra file
        // defined fails here.
        if (!subscriptionSets.containsKey(kind)) {
            throw new InvalidConfigException(decode(-2714, -5890) + kind);
        }

        log.info(decode(-2710, -12773) + rd.name + decode(-2720, -24903)
                + kind);
        // The field is looked up by the subscription set name, but added under the reference's
        // name, so one set can appear under different names in different data sets.
        FieldDef field = subscriptionSets.get(kind);
        registry.addField(rd.name, field);
    }

    /**
     * Adds the spec's class path to the adapter reference, and to the metadata reference when
     * there is one. It then registers a data handler whose info is nested under the data set's
     * metadata info and which uses the data set's data context.
     */
    private void addItemSubscription(DataSetBuilder registry, File dir,
            FileRef adapterJar, FileRef metadataJar, DataSourceSpec id
            ) throws InvalidConfigException, LoadException {
        ClassPathResolver.addEntries(id.classPath, dir, adapterJar);
        if (metadataJar != null) ClassPathResolver.addEntries(id.classPath, dir, metadataJar);
        // Nesting under `registry.getMetadataInfo()` ties this data adapter's info to the data
        // set's metadata info, as the built-in set does with its router.
        DataAdapterInfo meta = DataAdapterInfo.createNested(registry.getMetadataInfo(), id.name);
        AdapterProviderHandler adH = new AdapterProviderHandler(this,
                id, meta, dir, adapterJar, metadataJar, registry.getDataContext());
        registry.registerData(adH, meta);
    }

    /**
     * Static package-level access to the same map instance as `getSubscriptionSets`, returned as a
     * raw `Map` type.
     */
    static Map subscriptionSetsOf(ProviderLoader loader) {
        return loader.subscriptionSets;
    }

    // decodes the stored string selected by the first argument
    private static String decode(int id, int seed) {
        // XOR with the constant and a mask of the low 16 bits maps the id to an index. Only ids
        // that land in 0 to 59 are valid. Any other index throws `ArrayIndexOutOfBoundsException`.
        int index = (id ^ 0xfffff565) & 0xffff;
        // Concurrent first calls may each decode and store an equal interned string.
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int base;
            // The first stored character, taken as an unsigned byte, selects a base from the
            // table. All 256 byte values have a base, and 255 falls to `default`.
            switch (chars[0] & 0xff) {
                case 0: base = 148; break;
                case 1: base = 2; break;
                case 2: base = 36; break;
                case 3: base = 232; break;
                case 4: base = 30; break;
                case 5: base = 44; break;
                case 6: base = 9; break;
                case 7: base = 42; break;
                case 8: base = 80; break;
                case 9: base = 155; break;
                case 10: base = 22; break;
                case 11: base = 103; break;
                case 12: base = 249; break;
                case 13: base = 166; break;
                case 14: base = 17; break;
                case 15: base = 237; break;
                case 16: base = 18; break;
                case 17: base = 156; break;
                case 18: base = 187; break;
                case 19: base = 126; break;
                case 20: base = 211; break;
                case 21: base = 221; break;
                case 22: base = 253; break;
                case 23: base = 167; break;
                case 24: base = 41; break;
                case 25: base = 229; break;
                case 26: base = 186; break;
                case 27: base = 21; break;
                case 28: base = 118; break;
                case 29: base = 128; break;
                case 30: base = 114; break;
                case 31: base = 29; break;
                case 32: base = 43; break;
                case 33: base = 158; break;
                case 34: base = 71; break;
                case 35: base = 50; break;
                case 36: base = 132; break;
                case 37: base = 131; break;
                case 38: base = 180; break;
                case 39: base = 219; break;
                case 40: base = 129; break;
                case 41: base = 134; break;
                case 42: base = 157; break;
                case 43: base = 138; break;
                case 44: base = 142; break;
                case 45: base = 245; break;
                case 46: base = 235; break;
                case 47: base = 101; break;
                case 48: base = 74; break;
                case 49: base = 216; break;
                case 50: base = 14; break;
                case 51: base = 199; break;
                case 52: base = 79; break;
                case 53: base = 91; break;
                case 54: base = 75; break;
                case 55: base = 161; break;
                case 56: base = 93; break;
                case 57: base = 52; break;
                case 58: base = 230; break;
                case 59: base = 246; break;
                case 60: base = 248; break;
                case 61: base = 190; break;
                case 62: base = 34; break;
                case 63: base = 255; break;
                case 64: base = 117; break;
                case 65: base = 209; break;
                case 66: base = 19; break;
                case 67: base = 165; break;
                case 68: base = 202; break;
                case 69: base = 56; break;
                case 70: base = 228; break;
                case 71: base = 231; break;
                case 72: base = 38; break;
                case 73: base = 98; break;
                case 74: base = 194; break;
                case 75: base = 45; break;
                case 76: base = 39; break;
                case 77: base = 28; break;
                case 78: base = 205; break;
                case 79: base = 159; break;
                case 80: base = 63; break;
                case 81: base = 252; break;
                case 82: base = 26; break;
                case 83: base = 81; break;
                case 84: base = 119; break;
                case 85: base = 243; break;
                case 86: base = 193; break;
                case 87: base = 188; break;
                case 88: base = 226; break;
                case 89: base = 1; break;
                case 90: base = 77; break;
                case 91: base = 115; break;
                case 92: base = 31; break;
                case 93: base = 196; break;
                case 94: base = 89; break;
                case 95: base = 85; break;
                case 96: base = 49; break;
                case 97: base = 105; break;
                case 98: base = 135; break;
                case 99: base = 198; break;
                case 100: base = 15; break;
                case 101: base = 104; break;
                case 102: base = 7; break;
                case 103: base = 66; break;
                case 104: base = 107; break;
                case 105: base = 86; break;
                case 106: base = 121; break;
                case 107: base = 179; break;
                case 108: base = 65; break;
                case 109: base = 251; break;
                case 110: base = 201; break;
                case 111: base = 112; break;
                case 112: base = 0; break;
                case 113: base = 67; break;
                case 114: base = 244; break;
                case 115: base = 191; break;
                case 116: base = 68; break;
                case 117: base = 122; break;
                case 118: base = 143; break;
                case 119: base = 200; break;
                case 120: base = 182; break;
                case 121: base = 175; break;
                case 122: base = 83; break;
                case 123: base = 151; break;
                case 124: base = 124; break;
                case 125: base = 99; break;
                case 126: base = 53; break;
                case 127: base = 162; break;
                case 128: base = 40; break;
                case 129: base = 111; break;
                case 130: base = 174; break;
                case 131: base = 127; break;
                case 132: base = 206; break;
                case 133: base = 11; break;
                case 134: base = 51; break;
                case 135: base = 215; break;
                case 136: base = 8; break;
                case 137: base = 144; break;
                case 138: base = 60; break;
                case 139: base = 116; break;
                case 140: base = 57; break;
                case 141: base = 82; break;
                case 142: base = 222; break;
                case 143: base = 5; break;
                case 144: base = 78; break;
                case 145: base = 33; break;
                case 146: base = 150; break;
                case 147: base = 69; break;
                case 148: base = 13; break;
                case 149: base = 212; break;
                case 150: base = 169; break;
                case 151: base = 207; break;
                case 152: base = 220; break;
                case 153: base = 90; break;
                case 154: base = 140; break;
                case 155: base = 125; break;
                case 156: base = 64; break;
                case 157: base = 108; break;
                case 158: base = 241; break;
                case 159: base = 152; break;
                case 160: base = 25; break;
                case 161: base = 176; break;
                case 162: base = 55; break;
                case 163: base = 6; break;
                case 164: base = 16; break;
                case 165: base = 250; break;
                case 166: base = 137; break;
                case 167: base = 76; break;
                case 168: base = 4; break;
                case 169: base = 32; break;
                case 170: base = 120; break;
                case 171: base = 54; break;
                case 172: base = 233; break;
                case 173: base = 46; break;
                case 174: base = 149; break;
                case 175: base = 171; break;
                case 176: base = 102; break;
                case 177: base = 236; break;
                case 178: base = 214; break;
                case 179: base = 10; break;
                case 180: base = 97; break;
                case 181: base = 164; break;
                case 182: base = 189; break;
                case 183: base = 195; break;
                case 184: base = 37; break;
                case 185: base = 130; break;
                case 186: base = 170; break;
                case 187: base = 94; break;
                case 188: base = 141; break;
                case 189: base = 184; break;
                case 190: base = 178; break;
                case 191: base = 110; break;
                case 192: base = 213; break;
                case 193: base = 172; break;
                case 194: base = 12; break;
                case 195: base = 70; break;
                case 196: base = 204; break;
                case 197: base = 139; break;
                case 198: base = 208; break;
                case 199: base = 168; break;
                case 200: base = 27; break;
                case 201: base = 73; break;
                case 202: base = 210; break;
                case 203: base = 96; break;
                case 204: base = 35; break;
                case 205: base = 48; break;
                case 206: base = 58; break;
                case 207: base = 160; break;
                case 208: base = 177; break;
                case 209: base = 247; break;
                case 210: base = 173; break;
                case 211: base = 223; break;
                case 212: base = 62; break;
                case 213: base = 146; break;
                case 214: base = 224; break;
                case 215: base = 203; break;
                case 216: base = 240; break;
                case 217: base = 123; break;
                case 218: base = 59; break;
                case 219: base = 23; break;
                case 220: base = 227; break;
                case 221: base = 238; break;
                case 222: base = 106; break;
                case 223: base = 92; break;
                case 224: base = 183; break;
                case 225: base = 20; break;
                case 226: base = 242; break;
                case 227: base = 217; break;
                case 228: base = 100; break;
                case 229: base = 72; break;
                case 230: base = 153; break;
                case 231: base = 87; break;
                case 232: base = 133; break;
                case 233: base = 239; break;
                case 234: base = 3; break;
                case 235: base = 84; break;
                case 236: base = 136; break;
                case 237: base = 225; break;
                case 238: base = 254; break;
                case 239: base = 147; break;
                case 240: base = 163; break;
                case 241: base = 181; break;
                case 242: base = 61; break;
                case 243: base = 218; break;
                case 244: base = 95; break;
                case 245: base = 185; break;
                case 246: base = 192; break;
                case 247: base = 154; break;
                case 248: base = 197; break;
                case 249: base = 88; break;
                case 250: base = 109; break;
                case 251: base = 234; break;
                case 252: base = 24; break;
                case 253: base = 47; break;
                case 254: base = 113; break;
                default: base = 145; break;
            }
            // The seed's low byte minus the base, wrapped into 0 to 255. For example, a low byte
            // of 10 with a base of 30 gives -20, which becomes 236.
            int evenKey = (seed & 0xff) - base;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // The same subtraction on the seed's second byte gives the key for odd positions, so
            // one seed supplies two independent starting keys.
            int oddKey = ((seed & 0xffff) >>> 8) - base;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions each use their own rolling key, and every key update depends
            // on the character just decoded. A wrong seed therefore garbles every character after
            // the first.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    // Rotates the 8-bit key right by 3, then mixes in the decoded character. For
                    // example, 236 rotates to 157, because 29 OR 128 is 157, and then the result
                    // is XOR-ed with that character and masked to 8 bits.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // The result is cached at the same index, so the table lookup and the key stepping run
            // at most once per index, apart from concurrent first calls.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }
}
