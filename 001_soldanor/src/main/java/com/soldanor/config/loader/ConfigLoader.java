/*
 * Builds the server's adapter registry at startup: adapter sets go into metadataAdapters, keyed by
 * set id, and standalone data provider entries go into dataProviders, keyed by name. The
 * constructor picks a configuration provider. It uses one backed by a helper from
 * Globals.providerServices when that yields a helper, and a file-based one otherwise, and that
 * provider's remote flag decides whether a remote class loader folder exists. loadConfiguration
 * runs a fixed sequence: set the remote root, register built-in sets, parse provider files when
 * the provider is an ExtendedAdapterConfProvider, then adapter-set files, then resolve the shared
 * LoadContext and start everything. Each set gets its own ClassLoaderFolder children, parented by
 * the remote, server or system folder depending on whether AdapterUtils reports its class as
 * local. Log and error texts come from decode, which lazily decodes and caches entries of a static
 * table filled by the static initializer.
 */
package com.soldanor.config.loader;

import com.soldanor.dispatch.context.ServerContext;
import com.soldanor.init.ConfigException;
import com.soldanor.init.ConfigPaths;
import com.soldanor.init.Logger2;
import com.soldanor.init.XmlUtils;
import com.soldanor.interfaces.data.DataProvider;
import com.soldanor.interfaces.data.DataProviderException;
import com.soldanor.interfaces.metadata.MetadataProvider;
import com.soldanor.interfaces.metadata.MetadataProviderException;
import com.soldanor.internal.InternalAdapterException;
import com.soldanor.internal.InternalAdapters;
import com.soldanor.kext.KextLogger;
import com.soldanor.kext.KextLoggingServices;
import com.soldanor.kext.providers.KextProviderConfHelper;
import com.soldanor.loading.ClassLoaders;
import com.soldanor.dataprovider.InternalDataProvider;
import com.soldanor.adapters.metadata.LiteralBasedProvider;
import com.soldanor.registry.ConnectionContext;
import com.soldanor.server.Globals;
import com.soldanor.server.adapters.AdapterSet;
import com.soldanor.server.adapters.AdapterSetException;
import com.soldanor.server.adapters.AdapterSetId;
import com.soldanor.server.adapters.AdapterStartupException;
import com.soldanor.server.adapters.AdapterUtils;
import com.soldanor.server.adapters.DataAdapterId;
import com.soldanor.server.adapters.DataProviderEntry;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds the two registries that loadConfiguration fills and starts; getters and dataProvidersOf
 * return the live maps rather than copies.
 */
public class ConfigLoader extends ConfigLoaderBase {

    /**
     * Read once from adapterProvider in the constructor; it decides whether remoteFolder exists,
     * whether non-local sets may load at all, and which folders are dumped to the log.
     */
    private final boolean remoteEnabled;

    /**
     * Supplies the lists of adapter files and the descriptors parsed from them; only when it is an
     * ExtendedAdapterConfProvider are provider files and provider references read as well.
     */
    private final AdapterConfProvider adapterProvider;

    /**
     * Null when remote loading is off; every use sits behind a remoteEnabled check or, in
     * createDataProvider, an assertion of it.
     */
    private final ClassLoaderFolder remoteFolder;

    /**
     * Parent for the per-set system folders of sets whose class is local; it is dumped to the log
     * only if isUsed reports it was used.
     */
    private final ClassLoaderFolder systemFolder;

    /**
     * Parent for the per-set folders of local-class sets that loadSubscription names itemInRemote,
     * so those sets never touch remoteFolder.
     */
    private final ClassLoaderFolder serverFolder;

    /**
     * Set id to AdapterSet; filled by the register methods and loadSubscriptionFiles, and as a
     * HashMap it gives no defined start order.
     */
    private final Map<String, AdapterSet> metadataAdapters;

    /**
     * Provider name to entry; filled by registerExtraAdapter and loadProviderFiles, and its keys
     * must not clash with each other or with set names in metadataAdapters.
     */
    private final Map<String, DataProviderEntry> dataProviders;

    private final Logger2 logger;

    /**
     * Returns the field itself, so callers see later additions and can change the registry.
     */
    public Map<String, AdapterSet> getMetadataAdapters() {
        return metadataAdapters;
    }

    public Map<String, DataProviderEntry> getDataProviders() {
        return dataProviders;
    }

    /**
     * Only chooses the configuration provider and creates the folders; no configuration file is
     * read until loadConfiguration runs.
     */
    public ConfigLoader(ConnectionContext connectionContext, ServerContext serverContext, Logger2 logger) {
        super(connectionContext, serverContext, logger);

        this.metadataAdapters = new HashMap<>();
        this.dataProviders = new HashMap<>();
        this.logger = logger;

        // getProviderConfHelper is asked only when provider services exist, and a null result from
        // it also leads to the file-based provider below.
        KextProviderConfHelper providerConfHelper = null;
        if (Globals.providerServices != null) {
            KextLogger kextLogger = KextLoggingServices.getLogger(logger);
            providerConfHelper = Globals.providerServices.getProviderConfHelper(ConfigPaths.getConfiguration(), kextLogger);
        }

        if (providerConfHelper != null) {
            adapterProvider = new HelperAdapterConfProvider(providerConfHelper);
        } else {
            adapterProvider = new FileAdapterConfProvider(connectionContext, logger);
        }

        // Captured once, so any later change in the provider's remote setting is not seen by this
        // loader.
        remoteEnabled = adapterProvider.isRemoteEnabled();

        // The remote folder gets no root here; loadConfiguration sets it before any set folder is
        // created under it.
        if (remoteEnabled) {
            remoteFolder = new ClassLoaderFolder(decode(27948, -14069),
                    ClassLoaders.getRemoteParent());
        } else {
            remoteFolder = null;
        }

        // Created unconditionally, unlike remoteFolder, because local-class sets always get a
        // child of it.
        systemFolder = new ClassLoaderFolder(decode(27931, -31098),
                ClassLoader.getSystemClassLoader());

        serverFolder = new ClassLoaderFolder(decode(27951, 5744),
                ClassLoaders.getServerParent());

    }

    /**
     * Registers built-in sets, reads every provider and adapter-set file, resolves the shared
     * LoadContext and starts sets and providers, logging the class loader folders on both success
     * and failure. Checked exceptions from the steps pass through; runtime failures inside file
     * parsing arrive wrapped as AdapterLoadException.
     */
    public void loadConfiguration() throws AdapterLoadException,
            MetadataProviderException, DataProviderException, ConfigException, IOException, AdapterSetException,
            AdapterStartupException {

        // Becomes true only as the last statement of the try block, after startAdapters has
        // returned.
        boolean successfull = false;

        try {
            // The remote root must be set before any per-set remote folder is made a child of
            // remoteFolder; a malformed URL is logged with its cause but rethrown without it.
            if (remoteEnabled) {
                File relativeRoot = ConfigPaths.resolvePath(decode(27928, -6161), decode(27949, -14130));
                try {
                    remoteFolder.setRoot(relativeRoot);
                } catch (MalformedURLException ex) {
                    logger.error(
                            decode(27963, -5720),
                            ex);

                    throw new AdapterLoadException(decode(27919, 10965));
                }
            }

            // One context is shared by provider files and every adapter-set builder; it is
            // resolved in startAdapters before anything starts.
            LoadContext context = new LoadContext();

            // The built-in set is registered first, so a set in the files with the same id is
            // rejected with ConfigException by the duplicate check.
            registerMetadataAdapter();

            // The extra provider is registered under the same condition that loadSubscription
            // later checks before looking it up by extraProviderId.
            if (InternalAdapters.isEnabled()) {
                registerDefaultAdapter();

                registerExtraAdapter();
            }

            logger.info(decode(27934, 32627));

            File relativeRoot = ConfigPaths.resolveRoot(decode(27942, 31507), null);

            // The adapter file list is fetched before provider files are processed, but those
            // files are parsed only after all providers exist.
            List subscriptionM = adapterProvider.getAdapterFiles(relativeRoot);
            // Providers must be in dataProviders before adapter sets are read, because
            // bindProviderItem fails with ConfigException on any name not yet registered.
            if (adapterProvider instanceof ExtendedAdapterConfProvider) {
                loadProviderFiles(
                        ((ExtendedAdapterConfProvider) adapterProvider).getProviderFiles(relativeRoot),
                        context);
            }

            loadSubscriptionFiles(subscriptionM, context);
            startAdapters(context);

            successfull = true;
        } catch (Throwable err) {
            // dump the class loader folders before propagating the failure
            if (logger.isInfoEnabled()) {
                if (successfull) {
                    logger.info(decode(
                            27944,
                            -8688));
                } else {
                    logger.info(decode(
                            27958,
                            -12689));
                }

                // Each folder's description is logged before its contents are dumped; system and
                // server folders are skipped when isUsed reports they were never used.
                if (remoteEnabled) {
                    logger.info(
                            decode(
                                    27923,
                                    21448)
                            + remoteFolder.describe());
                    remoteFolder.dump(logger,

                    decode(27962, -32500));
                }
                if (systemFolder.isUsed()) {
                    logger.info(
                            decode(
                                    27923,
                                    21448)
                            + systemFolder.describe());
                    systemFolder.dump(logger,

                    decode(27962, -32500));
                }
                if (serverFolder.isUsed()) {
                    logger.info(
                            decode(
                                    27923,
                                    21448)
                            + serverFolder.describe());
                    serverFolder.dump(logger,

                    decode(27962, -32500));
                }

                // baseFolder is not declared in this class; it is dumped when remote loading is on
                // or when it was used.
                if (remoteEnabled || baseFolder.isUsed()) {
                    logger.info(
                            decode(
                                    27923,
                                    21448)
                            + baseFolder.describe());
                    baseFolder.dump(logger,

                    decode(27962, -32500));
                }
            }
            // Rethrowing a Throwable compiles here because the try body can only throw the checked
            // exceptions the method declares, so the rethrow stays within that list.
            throw err;
        }

        // After a normal run the folders are dumped again, with the remote folder logged under its
        // own message texts.
        if (logger.isInfoEnabled()) {
            if (successfull) {
                logger.info(decode(
                        27965,
                        -11772));
            } else {
                logger.info(decode(
                        27956,
                        25137));
            }

            if (remoteEnabled) {
                logger.info(
                        decode(
                                27910,
                                -7973)
                        + remoteFolder.describe());
                remoteFolder.dump(logger,

                decode(27941, 22318));
            }
            if (systemFolder.isUsed()) {
                logger.info(
                        decode(
                                27923,
                                21448)
                        + systemFolder.describe());
                systemFolder.dump(logger,

                decode(27962, -32500));
            }
            if (serverFolder.isUsed()) {
                logger.info(
                        decode(
                                27923,
                                21448)
                        + serverFolder.describe());
                serverFolder.dump(logger,

                decode(27962, -32500));
            }

            if (remoteEnabled || baseFolder.isUsed()) {
                logger.info(
                        decode(
                                27923,
                                21448)
                        + baseFolder.describe());
                baseFolder.dump(logger,

                decode(27962, -32500));
            }
        }

        logger.info(decode(27946, 2238));
    }

    /**
     * Creates the built-in set: a LiteralBasedProvider as metadata and an InternalDataProvider as
     * its single data adapter. The metadata provider is initialised before the data provider, and
     * the set enters metadataAdapters only after both inits succeed, so a failed init leaves no
     * entry. Runtime exceptions and Errors are logged and wrapped in AdapterLoadException, while
     * the checked provider exceptions pass through as declared.
     */
    private void registerMetadataAdapter() throws MetadataProviderException,
            DataProviderException, AdapterLoadException {
        logger.info(decode(27954, 17933));

        try {

            AdapterSet adapter = new AdapterSet(true);

            MetadataProvider metadataProvider = new LiteralBasedProvider();

            String id = decode(27937, 10694);

            AdapterSetId adapterSet = AdapterSetId.of(id);

            MetadataAdapterHolder metadataAdapter = new MetadataAdapterHolder(this, metadataProvider, id,
                    true);

            // The set id is attached here, before getSetId is read to scope the data adapter's id.
            adapter.setMetadataAdapter(metadataAdapter, adapterSet);

            logger.info(decode(27940, 19579));

            // The metadata provider is initialised with an empty parameter map and a null second
            // argument.
            HashMap parameters = new HashMap();
            metadataProvider.init(parameters, null);

            DataProvider dataProvider = new InternalDataProvider(
                    decode(27925, -13709));

            String name = decode(27953, -28184);
            // inSet builds an id scoped to this set, unlike the standalone ids used for entries in
            // dataProviders.
            DataAdapterId itemFamily = DataAdapterId.inSet(adapter.getSetId(), name);

            DataAdapterHolder dataAdapter = new DataAdapterHolder(this, dataProvider,
                    itemFamily.toString(), defaultDataAdapterFlag);

            adapter.addDataAdapter(dataAdapter, itemFamily);

            logger.info(decode(27921, -27351));
            // Unlike the metadata provider, the data provider receives null for both init
            // arguments.
            dataProvider.init(null, null);

            metadataAdapters.put(id, adapter);

        } catch (RuntimeException err) {
            logger.error(decode(27917, -25424), err);
            throw new AdapterLoadException(decode(27930, -3471), err);
        } catch (Error err) {
            logger.error(decode(27917, -25424), err);
            throw new AdapterLoadException(decode(27930, -3471), err);
        }
    }

    /**
     * Registers a set whose metadata holder has a null provider and which has no data adapters;
     * nothing is initialised and no exception is caught. Its id then blocks any set of the same
     * name in the files.
     */
    private void registerDefaultAdapter() {
        AdapterSet adapter = new AdapterSet(true);

        String id =

        decode(27966, -24454);

        AdapterSetId adapterSet = AdapterSetId.of(id);

        MetadataAdapterHolder metadataAdapter = new MetadataAdapterHolder(this, null, id, true);

        adapter.setMetadataAdapter(metadataAdapter, adapterSet);

        metadataAdapters.put(id, adapter);
    }

    /**
     * Registers the internal adapters as a standalone DataProviderEntry under extraProviderId, not
     * as a set, so loadSubscription can later attach it to every file-defined set. Creation and
     * init failures reported as InternalAdapterException get their own log and wrap texts; runtime
     * exceptions and Errors get another pair.
     */
    private void registerExtraAdapter() throws MetadataProviderException,
            DataProviderException, AdapterLoadException {
        logger.info(decode(27935, -28684));

        DataProviderEntry adapter = null;

        try {

            MetadataProvider metadataProvider = InternalAdapters
                    .createMetadataProvider();

            String ID = extraProviderId;

            // The final false argument differs from registerMetadataAdapter, which passes true for
            // its holder.
            MetadataAdapterHolder metadataAdapter = new MetadataAdapterHolder(this, metadataProvider, ID,
                    false);

            logger.info(decode(27906, 32093));

            HashMap parameters = new HashMap();

            metadataProvider.init(parameters, null);

            DataProvider dataProvider = InternalAdapters.createDataProvider();

            // A standalone id is used because this entry lives outside any set.
            DataAdapterId itemFamily = DataAdapterId.standalone(ID);

            DataAdapterHolder dataAdapter = new DataAdapterHolder(this, dataProvider,
                    itemFamily.toString(), defaultDataAdapterFlag);

            logger.info(decode(27957, 15206));

            dataProvider.init(null, null);

            adapter = new DataProviderEntry(dataAdapter, metadataAdapter, itemFamily);

            // The uniqueness check runs only with assertions enabled; without them a duplicate key
            // would be overwritten by put.
            assert !dataProviders.containsKey(ID);
            dataProviders.put(ID, adapter);

        } catch (InternalAdapterException err) {
            logger.error(decode(27924, -16820),
                    err);
            throw new AdapterLoadException(decode(27907, -18335),
                    err);
        } catch (RuntimeException err) {
            logger.error(decode(27926, -2087), err);
            throw new AdapterLoadException(decode(27914, 12351), err);
        } catch (Error err) {
            logger.error(decode(27926, -2087), err);
            throw new AdapterLoadException(decode(27914, 12351), err);
        }
    }

    /**
     * Parses each provider file and turns every provider element into a DataProviderEntry keyed by
     * its data adapter descriptor's name. Entries from earlier elements and files stay registered
     * when a later one fails. ConfigException and IOException pass through unchanged, while
     * runtime exceptions and Errors are logged with the file path and wrapped.
     */
    private void loadProviderFiles(List<File> providerFiles, LoadContext context)
            throws ConfigException, IOException, AdapterLoadException {

        // The cast holds because loadConfiguration calls this only after an instanceof check on
        // the same provider.
        ExtendedAdapterConfProvider kextAdapterProvider = (ExtendedAdapterConfProvider) this.adapterProvider;

        Iterator fileIt = providerFiles.iterator();
        while (fileIt.hasNext()) {

            File file = (File) fileIt.next();
            logger.info(decode(27960, -27878)
                    + file.getAbsolutePath());

            try {
                Document document = XmlUtils.parse(XmlUtils.openSource(file), logger);

                List providerElements = kextAdapterProvider.getProviderElements(document);

                Iterator elIt = providerElements.iterator();
                while (elIt.hasNext()) {

                    Element providerElement = (Element) elIt.next();
                    AdapterDescriptor providerDescriptor = kextAdapterProvider
                            .getProviderDescriptor(providerElement);

                    AdapterDescriptor dataAdapterDescriptor = kextAdapterProvider
                            .getProviderDataAdapterDescriptor(providerElement);

                    // The name is checked against everything registered so far, including the
                    // extra provider and entries from earlier files; a repeat stops loading with
                    // ConfigException.
                    if (dataProviders.containsKey(dataAdapterDescriptor.name)) {
                        throw new ConfigException(decode(27964, 22100)
                                + dataAdapterDescriptor.name);
                    }

                    // The provider descriptor carries no name of its own; the entry takes its name
                    // from the data adapter descriptor.
                    assert providerDescriptor.name == null;

                    // The file itself is passed as configuration root, and createDataProvider
                    // takes its parent folder as the classpath root.
                    DataProviderEntry provider = createDataProvider(context, file,
                            providerDescriptor, dataAdapterDescriptor);

                    dataProviders.put(dataAdapterDescriptor.name, provider);

                    logger.info(decode(27908, 21939)
                            + dataAdapterDescriptor.name);
                }
            } catch (RuntimeException err) {
                // getCanonicalPath can throw IOException itself, which would then replace the
                // wrapped failure.
                logger.error(decode(27945, -10267)
                        + file.getCanonicalPath(), err);
                throw new AdapterLoadException(decode(27939, 13384),
                        err);
            } catch (Error err) {
                logger.error(decode(27945, -10267)
                        + file.getCanonicalPath(), err);
                throw new AdapterLoadException(decode(27939, 13384),
                        err);
            }
        }
    }

    /**
     * Parses each adapter-set file and turns every set element into an AdapterSet in
     * metadataAdapters. A set is validated before it is built and stored only after
     * loadSubscription succeeds, so a failed set leaves no entry, though sets stored earlier
     * remain. Exception handling matches loadProviderFiles.
     */
    private void loadSubscriptionFiles(List<File> subscriptionM,
            LoadContext context) throws ConfigException, IOException, AdapterLoadException {

        Iterator fileIt = subscriptionM.iterator();

        while (fileIt.hasNext()) {

            File file = (File) fileIt.next();
            logger.info(decode(27961, -14373)
                    + file.getAbsolutePath());

            try {
                Document document = XmlUtils.parse(XmlUtils.openSource(file), logger);

                List metadataElements = adapterProvider.getAdapterSetElements(document);

                Iterator elIt = metadataElements.iterator();
                while (elIt.hasNext()) {

                    Element metadataElement = (Element) elIt.next();

                    AdapterDescriptor adapterDescriptor = adapterProvider
                            .getAdapterSetDescriptor(metadataElement);

                    Set adapterElements = adapterProvider
                            .getDataAdapterDescriptors(metadataElement);

                    // Without the extended provider a set has no provider references, so
                    // bindProviderItem, which casts to that type, is never reached.
                    Set providerElements;
                    if (adapterProvider instanceof ExtendedAdapterConfProvider) {
                        providerElements = ((ExtendedAdapterConfProvider) adapterProvider)
                                .getProviderReferences(metadataElement);
                    } else {
                        providerElements = new HashSet();
                    }

                    // The static helper of FileAdapterConfProvider is used whichever provider is
                    // active.
                    final boolean crossWeb = FileAdapterConfProvider
                            .isCrossWeb(metadataElement);

                    // A set with neither data adapters nor provider references is rejected; for
                    // example a set element with no children of either kind fails with its name in
                    // the message.
                    if (adapterElements.isEmpty() && providerElements.isEmpty()) {
                        throw new ConfigException(decode(27913, -19122)
                                + adapterDescriptor.name);
                    }

                    if (metadataAdapters.containsKey(adapterDescriptor.name)) {
                        throw new ConfigException(decode(27936, -19924)
                                + adapterDescriptor.name);
                    }

                    // Set names and provider names share one namespace, so a set named like a
                    // registered provider is rejected.
                    if (dataProviders.containsKey(adapterDescriptor.name)) {
                        throw new ConfigException(decode(27918, 10997)
                                + adapterDescriptor.name
                                + decode(27947, -13852));
                    }

                    AdapterSetBuilder adapter = AdapterSetBuilder.create(
                            adapterDescriptor.name, context, crossWeb);

                    // The set's classpaths resolve against the folder holding the file, unlike
                    // provider entries, whose root is computed inside createDataProvider.
                    loadSubscription(adapter, file.getParentFile(),
                            adapterDescriptor, adapterElements, providerElements);

                    metadataAdapters.put(adapterDescriptor.name,
                            adapter.getAdapterSet());

                    logger.info(decode(27959, 3350)
                            + adapterDescriptor.name);
                }
            } catch (RuntimeException err) {
                logger.error(decode(27905, -18108)
                        + file.getCanonicalPath(), err);
                throw new AdapterLoadException(decode(27922, 26099),
                        err);
            } catch (Error err) {
                logger.error(decode(27905, -18108)
                        + file.getCanonicalPath(), err);
                throw new AdapterLoadException(decode(27922, 26099),
                        err);
            }
        }
    }

    /**
     * Warns when no set has content, resolves the shared LoadContext, then starts every set and
     * afterwards every standalone provider. An empty metadataAdapters also triggers the warning,
     * because allEmpty starts true. A failure while starting stops the loop, leaving the remaining
     * items unstarted.
     */
    private void startAdapters(LoadContext context) throws AdapterLoadException,
            AdapterSetException, AdapterStartupException {

        logger.info(decode(27952, -1297));

        boolean allEmpty = true;

        Iterator it = metadataAdapters.values().iterator();
        // The scan stops at the first non-empty set.
        while (it.hasNext() && allEmpty) {
            if (!((AdapterSet) it.next()).isEmpty()) {
                allEmpty = false;
            }
        }

        if (allEmpty) {
            logger.warn(decode(27929,
                    -3153));
        }

        try {
            // Resolution must happen before start, since the holders were created against this
            // context; failures are logged with their own message and rethrown as
            // AdapterLoadException carrying only the cause.
            context.resolve();
        } catch (LoadContextException err) {
            logger.error(err.getMessage(), err.getCause());
            throw new AdapterLoadException(decode(27927, 21770),
                    err.getCause());
        }

        // Sets start before standalone providers; among sets the order follows HashMap iteration.
        it = metadataAdapters.values().iterator();
        while (it.hasNext()) {
            AdapterSet adapter = (AdapterSet) it.next();
            adapter.start(logger);
        }

        it = dataProviders.values().iterator();
        while (it.hasNext()) {
            DataProviderEntry provider = (DataProviderEntry) it.next();
            AdapterSet.startDataProvider(provider, logger);
        }
    }

    /**
     * Creates the set's class loader folders and roots, binds its metadata adapter, data adapters
     * and provider references, and then, when internal adapters are enabled, attaches the extra
     * provider. A MalformedURLException from rooting or classpath handling is logged and rethrown
     * as AdapterLoadException without its cause.
     */
    private void loadSubscription(AdapterSetBuilder adapter, File configurationRoot,
            AdapterDescriptor descriptor, Set<AdapterDescriptor> adapterElements,
            Set<AdapterDescriptor> providerElements)
            throws ConfigException, AdapterLoadException {

        // For a local class both folders are created, one under serverFolder and one under
        // systemFolder; otherwise only a remote child is made, and loading fails when remote
        // loading is off.
        boolean iteminijs = AdapterUtils.isLocalClass(descriptor.className);

        ClassLoaderFolder itemInRemote = null;
        ClassLoaderFolder itemInSystem = null;
        if (!iteminijs) {
            if (remoteEnabled) {
                itemInRemote = new ClassLoaderFolder(descriptor.name
                        + decode(27955, -621),
                        remoteFolder);
                itemInSystem = null;
            } else {
                throw new AdapterLoadException(
                        decode(27967, -4247));
            }
        } else {
            itemInRemote = new ClassLoaderFolder(descriptor.name
                    + decode(27938, 3995), serverFolder);
            itemInSystem = new ClassLoaderFolder(descriptor.name
                    + decode(27920, -3088), systemFolder);
        }

        try {

            // Roots are set before the bind methods add classpath entries relative to
            // configurationRoot.
            itemInRemote.setRoot(configurationRoot);
            if (itemInSystem != null) {
                itemInSystem.setRoot(configurationRoot);
            }

            // Holder creation switches between the notified and plain variants depending on
            // whether internal adapters are enabled.
            if (InternalAdapters.isEnabled()) {
                bindNotifiedItems(adapter, configurationRoot,
                        itemInRemote, itemInSystem, descriptor);
            } else {
                bindItems(adapter, configurationRoot, itemInRemote,
                        itemInSystem, descriptor);
            }

            Iterator it = adapterElements.iterator();
            while (it.hasNext()) {
                AdapterDescriptor entryDescriptor = (AdapterDescriptor) it
                        .next();

                addItemBinding(adapter, configurationRoot,
                        itemInRemote, itemInSystem, entryDescriptor);

            }

            // Provider references are bound after the set's own data adapters, under the names
            // given in their descriptors.
            it = providerElements.iterator();
            while (it.hasNext()) {
                AdapterDescriptor entryDescriptor = (AdapterDescriptor) it
                        .next();

                bindProviderItem(adapter, entryDescriptor);
            }

        } catch (MalformedURLException err) {
            logger.error(decode(27912, -10005)
                    + descriptor.name, err);
            throw new AdapterLoadException(decode(27943, -11681)
                    + descriptor.name);
        }

        // Every file-defined set also receives the extra provider under extraProviderName, looked
        // up by extraProviderId from registerExtraAdapter.
        if (InternalAdapters.isEnabled()) {
            DataProviderEntry setDataAdapter = dataProviders
                    .get(extraProviderId);

            String name = extraProviderName;

            assert setDataAdapter != null;

            // A set that already has a data adapter with that name fails here with
            // ConfigException, after its other adapters were bound.
            if (adapter.getAdapterSet().hasDataAdapter(name)) {
                throw new ConfigException(
                        decode(27916, -30297)
                                + name
                                + decode(27915, -31841));
            }

            adapter.addDataProvider(name, setDataAdapter);

        }
    }

    /**
     * Builds a standalone provider entry whose metadata and data holders share one folder under
     * remoteFolder, named from the data adapter name. The metadata holder's descriptor combines
     * the data adapter's name with the provider's class and classpath. Both holders get a null
     * system folder and the shared LoadContext, and the entry uses a standalone id.
     */
    private DataProviderEntry createDataProvider(
            LoadContext context, File configurationRoot,
            AdapterDescriptor providerDescriptor,
            AdapterDescriptor dataAdapterDescriptor) throws ConfigException,
            MalformedURLException {

        assert remoteEnabled;

        ClassLoaderFolder remoteProviderFolder = new ClassLoaderFolder(
                dataAdapterDescriptor.name
                        + decode(27909, 7687),
                remoteFolder);

        // configurationRoot is the provider file here, so its parent is the folder containing that
        // file and is the base for both classpaths.
        File strongReferenceFolder = configurationRoot.getParentFile();
        remoteProviderFolder.setRoot(strongReferenceFolder);
        // Provider and data adapter classpaths are both added to the same folder, so the two
        // holders load from one combined path.
        ClasspathEntries.addTo(providerDescriptor.classpath,
                strongReferenceFolder, remoteProviderFolder);

        assert providerDescriptor.name == null;

        AdapterDescriptor metadataAdapterDescriptor = new AdapterDescriptor(
                dataAdapterDescriptor.name,
                providerDescriptor.className,
                providerDescriptor.classpath);

        MetadataAdapterHolder metadataAdapter = new MetadataAdapterHolder(
                this, metadataAdapterDescriptor, strongReferenceFolder,
                remoteProviderFolder, null, context);

        ClasspathEntries.addTo(dataAdapterDescriptor.classpath,
                strongReferenceFolder, remoteProviderFolder);

        DataAdapterId itemFamily = DataAdapterId.standalone(
                dataAdapterDescriptor.name);

        DataAdapterHolder dataAdapter = new DataAdapterHolder(
                this, dataAdapterDescriptor, itemFamily,
                strongReferenceFolder, remoteProviderFolder, null, context);

        DataProviderEntry adapter = new DataProviderEntry(dataAdapter, metadataAdapter,
                itemFamily);

        return adapter;
    }

    /**
     * Adds the set descriptor's classpath to the remote-side folder and, when present, the system
     * folder, then binds a plain MetadataAdapterHolder using the builder's metadata context.
     */
    private void bindItems(AdapterSetBuilder adapter,
            File configurationRoot, ClassLoaderFolder remoteItem, ClassLoaderFolder systemItem,
            AdapterDescriptor descriptor) throws ConfigException,
            MalformedURLException {

        ClasspathEntries.addTo(descriptor.classpath,
                configurationRoot, remoteItem);

        if (systemItem != null) {
            ClasspathEntries.addTo(descriptor.classpath,
                    configurationRoot, systemItem);
        }

        AdapterSetId adapterSet = AdapterSetId
                .of(descriptor.name);

        MetadataAdapterHolder metadataAdapter = new MetadataAdapterHolder(this, descriptor,
                configurationRoot, remoteItem, systemItem, adapter.getMetadataContext());

        adapter.setMetadataAdapter(metadataAdapter, adapterSet);
    }

    /**
     * Same as bindItems except for two points: the classpath goes only to remoteItem, even though
     * systemItem is still handed to the holder, and the holder is a NotifiedMetadataAdapterHolder.
     */
    private void bindNotifiedItems(AdapterSetBuilder adapter,
            File configurationRoot, ClassLoaderFolder remoteItem, ClassLoaderFolder systemItem,
            AdapterDescriptor descriptor) throws ConfigException,
            MalformedURLException {

        ClasspathEntries.addTo(descriptor.classpath,
                configurationRoot, remoteItem);

        AdapterSetId adapterSet = AdapterSetId
                .of(descriptor.name);

        NotifiedMetadataAdapterHolder metadataAdapter = new NotifiedMetadataAdapterHolder(this, descriptor,
                configurationRoot, remoteItem, systemItem, adapter.getMetadataContext());

        adapter.setMetadataAdapter(metadataAdapter, adapterSet);
    }

    /**
     * Binds a reference to a provider already in dataProviders into the set under the reference
     * descriptor's own name; the same entry object is then reachable both standalone and through
     * the set.
     */
    private void bindProviderItem(AdapterSetBuilder adapter,
            AdapterDescriptor entryDescriptor) throws ConfigException {

        AdapterConfProvider kextAdapterProvider = this.adapterProvider;

        // The cast holds because provider references are only non-empty when the provider is an
        // ExtendedAdapterConfProvider.
        String name = ((ExtendedAdapterConfProvider) kextAdapterProvider)
                .getReferencedProviderName(entryDescriptor);

        // An unknown name fails with ConfigException; provider files are parsed first so that
        // valid references resolve.
        if (!dataProviders.containsKey(name)) {
            throw new ConfigException(decode(27904, 954)
                    + name);
        }

        logger.info(decode(27950, 22344)
                + entryDescriptor.name + decode(27911, 9264) + name);
        DataProviderEntry dataAdapter = dataProviders
                .get(name);

        adapter.addDataProvider(entryDescriptor.name, dataAdapter);
    }

    /**
     * Adds the data adapter's classpath to the same folders as the set's metadata adapter, then
     * registers a holder with an id scoped to the set and the builder's data context.
     */
    private void addItemBinding(AdapterSetBuilder adapter,
            File configurationRoot, ClassLoaderFolder remoteItem, ClassLoaderFolder systemItem,
            AdapterDescriptor descriptor) throws ConfigException,
            MalformedURLException {

        ClasspathEntries.addTo(descriptor.classpath,
                configurationRoot, remoteItem);

        if (systemItem != null) {
            ClasspathEntries.addTo(descriptor.classpath,
                    configurationRoot, systemItem);
        }

        DataAdapterId itemFamily = DataAdapterId.inSet(adapter.getSetId(),
                descriptor.name);

        DataAdapterHolder dataAdapter = new DataAdapterHolder(this, descriptor,
                itemFamily, configurationRoot, remoteItem, systemItem, adapter
                        .getDataContext());

        adapter.addDataAdapter(dataAdapter, itemFamily);

    }

    // Gives the other classes of this package access to the registered data providers.
    static Map dataProvidersOf(ConfigLoader loader) {
        // Hands out the live map, so callers see and can change the registry.
        return loader.dataProviders;
    }

    /**
     * Filled once by the static initializer with 62 slots; a null slot makes decode return an
     * empty string.
     */
    private final static String[] encodedStrings;

    /**
     * Lazily filled cache parallel to encodedStrings; writes are not synchronised, so two threads
     * may each decode the same slot and store equal interned strings.
     */
    private final static String[] decodedStrings;

    // Decodes an entry of the string table, caching the result.
    private static java.lang.String decode(int index, int key) {
        // The index is folded to a slot by XOR; for example 27923 ^ 0x6D22 gives 49, so that call
        // reads slot 49 in both tables.
        int slot = (index ^ 0x6D22) & 0xffff;
        java.lang.String string = decodedStrings[slot];
        if (string == null) {
            if (encodedStrings[slot] == null) return "";
            char[] buffer = encodedStrings[slot].toCharArray();
            int var;
            // The low byte of the first stored character selects a start value from a 256-entry
            // table, with default covering 255, and that value is subtracted from both key bytes.
            switch ((int) buffer[0] & 0xff) {
            case 0:{
                var = 165;
                break;
            }

            case 1:{
                var = 123;
                break;
            }

            case 2:{
                var = 151;
                break;
            }

            case 3:{
                var = 11;
                break;
            }

            case 4:{
                var = 38;
                break;
            }

            case 5:{
                var = 114;
                break;
            }

            case 6:{
                var = 129;
                break;
            }

            case 7:{
                var = 201;
                break;
            }

            case 8:{
                var = 39;
                break;
            }

            case 9:{
                var = 227;
                break;
            }

            case 10:{
                var = 182;
                break;
            }

            case 11:{
                var = 183;
                break;
            }

            case 12:{
                var = 59;
                break;
            }

            case 13:{
                var = 235;
                break;
            }

            case 14:{
                var = 27;
                break;
            }

            case 15:{
                var = 109;
                break;
            }

            case 16:{
                var = 92;
                break;
            }

            case 17:{
                var = 23;
                break;
            }

            case 18:{
                var = 180;
                break;
            }

            case 19:{
                var = 143;
                break;
            }

            case 20:{
                var = 126;
                break;
            }

            case 21:{
                var = 139;
                break;
            }

            case 22:{
                var = 144;
                break;
            }

            case 23:{
                var = 3;
                break;
            }

            case 24:{
                var = 216;
                break;
            }

            case 25:{
                var = 55;
                break;
            }

            case 26:{
                var = 176;
                break;
            }

            case 27:{
                var = 112;
                break;
            }

            case 28:{
                var = 96;
                break;
            }

            case 29:{
                var = 42;
                break;
            }

            case 30:{
                var = 93;
                break;
            }

            case 31:{
                var = 177;
                break;
            }

            case 32:{
                var = 247;
                break;
            }

            case 33:{
                var = 103;
                break;
            }

            case 34:{
                var = 120;
                break;
            }

            case 35:{
                var = 6;
                break;
            }

            case 36:{
                var = 213;
                break;
            }

            case 37:{
                var = 255;
                break;
            }

            case 38:{
                var = 242;
                break;
            }

            case 39:{
                var = 168;
                break;
            }

            case 40:{
                var = 95;
                break;
            }

            case 41:{
                var = 12;
                break;
            }

            case 42:{
                var = 170;
                break;
            }

            case 43:{
                var = 150;
                break;
            }

            case 44:{
                var = 172;
                break;
            }

            case 45:{
                var = 102;
                break;
            }

            case 46:{
                var = 135;
                break;
            }

            case 47:{
                var = 206;
                break;
            }

            case 48:{
                var = 9;
                break;
            }

            case 49:{
                var = 229;
                break;
            }

            case 50:{
                var = 53;
                break;
            }

            case 51:{
                var = 77;
                break;
            }

            case 52:{
                var = 47;
                break;
            }

            case 53:{
                var = 13;
                break;
            }

            case 54:{
                var = 89;
                break;
            }

            case 55:{
                var = 241;
                break;
            }

            case 56:{
                var = 141;
                break;
            }

            case 57:{
                var = 184;
                break;
            }

            case 58:{
                var = 133;
                break;
            }

            case 59:{
                var = 76;
                break;
            }

            case 60:{
                var = 41;
                break;
            }

            case 61:{
                var = 106;
                break;
            }

            case 62:{
                var = 16;
                break;
            }

            case 63:{
                var = 253;
                break;
            }

            case 64:{
                var = 230;
                break;
            }

            case 65:{
                var = 94;
                break;
            }

            case 66:{
                var = 0;
                break;
            }

            case 67:{
                var = 164;
                break;
            }

            case 68:{
                var = 171;
                break;
            }

            case 69:{
                var = 240;
                break;
            }

            case 70:{
                var = 32;
                break;
            }

            case 71:{
                var = 17;
                break;
            }

            case 72:{
                var = 243;
                break;
            }

            case 73:{
                var = 44;
                break;
            }

            case 74:{
                var = 2;
                break;
            }

            case 75:{
                var = 19;
                break;
            }

            case 76:{
                var = 37;
                break;
            }

            case 77:{
                var = 166;
                break;
            }

            case 78:{
                var = 51;
                break;
            }

            case 79:{
                var = 210;
                break;
            }

            case 80:{
                var = 238;
                break;
            }

            case 81:{
                var = 85;
                break;
            }

            case 82:{
                var = 69;
                break;
            }

            case 83:{
                var = 225;
                break;
            }

            case 84:{
                var = 196;
                break;
            }

            case 85:{
                var = 71;
                break;
            }

            case 86:{
                var = 62;
                break;
            }

            case 87:{
                var = 157;
                break;
            }

            case 88:{
                var = 209;
                break;
            }

            case 89:{
                var = 87;
                break;
            }

            case 90:{
                var = 208;
                break;
            }

            case 91:{
                var = 251;
                break;
            }

            case 92:{
                var = 10;
                break;
            }

            case 93:{
                var = 40;
                break;
            }

            case 94:{
                var = 116;
                break;
            }

            case 95:{
                var = 101;
                break;
            }

            case 96:{
                var = 219;
                break;
            }

            case 97:{
                var = 15;
                break;
            }

            case 98:{
                var = 167;
                break;
            }

            case 99:{
                var = 181;
                break;
            }

            case 100:{
                var = 130;
                break;
            }

            case 101:{
                var = 22;
                break;
            }

            case 102:{
                var = 252;
                break;
            }

            case 103:{
                var = 98;
                break;
            }

            case 104:{
                var = 245;
                break;
            }

            case 105:{
                var = 88;
                break;
            }

            case 106:{
                var = 161;
                break;
            }

            case 107:{
                var = 90;
                break;
            }

            case 108:{
                var = 75;
                break;
            }

            case 109:{
                var = 57;
                break;
            }

            case 110:{
                var = 246;
                break;
            }

            case 111:{
                var = 121;
                break;
            }

            case 112:{
                var = 160;
                break;
            }

            case 113:{
                var = 68;
                break;
            }

            case 114:{
                var = 162;
                break;
            }

            case 115:{
                var = 64;
                break;
            }

            case 116:{
                var = 119;
                break;
            }

            case 117:{
                var = 149;
                break;
            }

            case 118:{
                var = 188;
                break;
            }

            case 119:{
                var = 215;
                break;
            }

            case 120:{
                var = 110;
                break;
            }

            case 121:{
                var = 192;
                break;
            }

            case 122:{
                var = 179;
                break;
            }

            case 123:{
                var = 107;
                break;
            }

            case 124:{
                var = 137;
                break;
            }

            case 125:{
                var = 222;
                break;
            }

            case 126:{
                var = 81;
                break;
            }

            case 127:{
                var = 155;
                break;
            }

            case 128:{
                var = 74;
                break;
            }

            case 129:{
                var = 199;
                break;
            }

            case 130:{
                var = 249;
                break;
            }

            case 131:{
                var = 33;
                break;
            }

            case 132:{
                var = 231;
                break;
            }

            case 133:{
                var = 99;
                break;
            }

            case 134:{
                var = 146;
                break;
            }

            case 135:{
                var = 54;
                break;
            }

            case 136:{
                var = 31;
                break;
            }

            case 137:{
                var = 204;
                break;
            }

            case 138:{
                var = 226;
                break;
            }

            case 139:{
                var = 97;
                break;
            }

            case 140:{
                var = 56;
                break;
            }

            case 141:{
                var = 131;
                break;
            }

            case 142:{
                var = 26;
                break;
            }

            case 143:{
                var = 138;
                break;
            }

            case 144:{
                var = 83;
                break;
            }

            case 145:{
                var = 239;
                break;
            }

            case 146:{
                var = 211;
                break;
            }

            case 147:{
                var = 154;
                break;
            }

            case 148:{
                var = 148;
                break;
            }

            case 149:{
                var = 132;
                break;
            }

            case 150:{
                var = 122;
                break;
            }

            case 151:{
                var = 189;
                break;
            }

            case 152:{
                var = 156;
                break;
            }

            case 153:{
                var = 5;
                break;
            }

            case 154:{
                var = 104;
                break;
            }

            case 155:{
                var = 49;
                break;
            }

            case 156:{
                var = 217;
                break;
            }

            case 157:{
                var = 1;
                break;
            }

            case 158:{
                var = 115;
                break;
            }

            case 159:{
                var = 140;
                break;
            }

            case 160:{
                var = 236;
                break;
            }

            case 161:{
                var = 100;
                break;
            }

            case 162:{
                var = 127;
                break;
            }

            case 163:{
                var = 66;
                break;
            }

            case 164:{
                var = 36;
                break;
            }

            case 165:{
                var = 190;
                break;
            }

            case 166:{
                var = 202;
                break;
            }

            case 167:{
                var = 128;
                break;
            }

            case 168:{
                var = 70;
                break;
            }

            case 169:{
                var = 78;
                break;
            }

            case 170:{
                var = 125;
                break;
            }

            case 171:{
                var = 52;
                break;
            }

            case 172:{
                var = 214;
                break;
            }

            case 173:{
                var = 203;
                break;
            }

            case 174:{
                var = 29;
                break;
            }

            case 175:{
                var = 20;
                break;
            }

            case 176:{
                var = 173;
                break;
            }

            case 177:{
                var = 91;
                break;
            }

            case 178:{
                var = 65;
                break;
            }

            case 179:{
                var = 142;
                break;
            }

            case 180:{
                var = 186;
                break;
            }

            case 181:{
                var = 250;
                break;
            }

            case 182:{
                var = 159;
                break;
            }

            case 183:{
                var = 86;
                break;
            }

            case 184:{
                var = 254;
                break;
            }

            case 185:{
                var = 80;
                break;
            }

            case 186:{
                var = 21;
                break;
            }

            case 187:{
                var = 248;
                break;
            }

            case 188:{
                var = 60;
                break;
            }

            case 189:{
                var = 82;
                break;
            }

            case 190:{
                var = 50;
                break;
            }

            case 191:{
                var = 237;
                break;
            }

            case 192:{
                var = 24;
                break;
            }

            case 193:{
                var = 224;
                break;
            }

            case 194:{
                var = 195;
                break;
            }

            case 195:{
                var = 194;
                break;
            }

            case 196:{
                var = 28;
                break;
            }

            case 197:{
                var = 30;
                break;
            }

            case 198:{
                var = 58;
                break;
            }

            case 199:{
                var = 187;
                break;
            }

            case 200:{
                var = 193;
                break;
            }

            case 201:{
                var = 152;
                break;
            }

            case 202:{
                var = 8;
                break;
            }

            case 203:{
                var = 233;
                break;
            }

            case 204:{
                var = 25;
                break;
            }

            case 205:{
                var = 18;
                break;
            }

            case 206:{
                var = 7;
                break;
            }

            case 207:{
                var = 147;
                break;
            }

            case 208:{
                var = 43;
                break;
            }

            case 209:{
                var = 124;
                break;
            }

            case 210:{
                var = 200;
                break;
            }

            case 211:{
                var = 163;
                break;
            }

            case 212:{
                var = 185;
                break;
            }

            case 213:{
                var = 175;
                break;
            }

            case 214:{
                var = 198;
                break;
            }

            case 215:{
                var = 117;
                break;
            }

            case 216:{
                var = 145;
                break;
            }

            case 217:{
                var = 72;
                break;
            }

            case 218:{
                var = 48;
                break;
            }

            case 219:{
                var = 174;
                break;
            }

            case 220:{
                var = 113;
                break;
            }

            case 221:{
                var = 221;
                break;
            }

            case 222:{
                var = 108;
                break;
            }

            case 223:{
                var = 153;
                break;
            }

            case 224:{
                var = 223;
                break;
            }

            case 225:{
                var = 61;
                break;
            }

            case 226:{
                var = 136;
                break;
            }

            case 227:{
                var = 134;
                break;
            }

            case 228:{
                var = 84;
                break;
            }

            case 229:{
                var = 205;
                break;
            }

            case 230:{
                var = 234;
                break;
            }

            case 231:{
                var = 63;
                break;
            }

            case 232:{
                var = 45;
                break;
            }

            case 233:{
                var = 158;
                break;
            }

            case 234:{
                var = 46;
                break;
            }

            case 235:{
                var = 212;
                break;
            }

            case 236:{
                var = 34;
                break;
            }

            case 237:{
                var = 105;
                break;
            }

            case 238:{
                var = 178;
                break;
            }

            case 239:{
                var = 207;
                break;
            }

            case 240:{
                var = 35;
                break;
            }

            case 241:{
                var = 14;
                break;
            }

            case 242:{
                var = 191;
                break;
            }

            case 243:{
                var = 232;
                break;
            }

            case 244:{
                var = 220;
                break;
            }

            case 245:{
                var = 244;
                break;
            }

            case 246:{
                var = 197;
                break;
            }

            case 247:{
                var = 169;
                break;
            }

            case 248:{
                var = 228;
                break;
            }

            case 249:{
                var = 111;
                break;
            }

            case 250:{
                var = 218;
                break;
            }

            case 251:{
                var = 73;
                break;
            }

            case 252:{
                var = 67;
                break;
            }

            case 253:{
                var = 118;
                break;
            }

            case 254:{
                var = 4;
                break;
            }

            default:{
                var = 79;
                break;
            }

            }
            // Both starting values are taken modulo 256; for key -14069, key & 0xffff is 51467, so
            // the low byte is 11 and the high byte is 201, and with a start value of 79 the low
            // one becomes 11 - 79 + 256 = 188.
            int v1 = (key & 0xff) - var;
            if (v1 < 0) {
                v1 += 256;
            }
            int v2 = ((key & 0xffff) >>> 8) - var;
            if (v2 < 0) {
                v2 += 256;
            }
            // Even positions use the running value from the low key byte and odd positions the one
            // from the high byte, so each stream advances independently.
            for (int i = 0 ; i < buffer.length; ++ i) {
                if (i % 2 == 0) {
                    buffer[i] = (char) (buffer[i] ^ v1);
                    // After XOR the value is rotated right by 3 within 8 bits and mixed with the
                    // character just produced, so each output character depends on all earlier
                    // ones in its stream.
                    v1 = ((v1 >>> 3 | v1 << 5) ^ buffer[i]) & 0xff;
                } else {
                    buffer[i] = (char) (buffer[i] ^ v2);
                    v2 = ((v2 >>> 3 | v2 << 5) ^ buffer[i]) & 0xff;
                }
            }
            // Interned and cached, so later calls for the same slot skip decoding and return the
            // same instance.
            string = new java.lang.String(buffer).intern();
            decodedStrings[slot] = string;
        }
        return string;
    }

    // Splits the two length-prefixed blocks into the encoded string table.
    static {
        // Splits two length-prefixed blocks into up to 62 table entries, unmasking each chunk by
        // XOR with the block key combined with a 7-step position mask.
        java.lang.String[] strings = new java.lang.String[62];
        int count = 0;
        java.lang.String input = "";
        int inputLen = input.length();
        // '\f' is 12, the length of the first chunk; later chunk lengths are read from the
        // character that follows each chunk.
        int chunkLen = '\f';
        // Starting at -1 lets the ++offset at the loop top land on 0 for the first chunk and skip
        // the length character for later ones.
        int offset = -1;
        int key = 33;
        boolean secondBlock = false;
        while (true) {
            // A block of zero length ends the loop before any substring is taken.
            if (inputLen == 0) break;
            ++offset;
            java.lang.String beforeSub = input.substring(offset, offset + chunkLen);
            char[] buffer = beforeSub.toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask cycles with the position modulo 7, so positions 0 and 7 both use 53.
                switch (i % 7) {

                case 0:{
                    mask = 53;
                    break;
                }

                case 1:{
                    mask = 36;
                    break;
                }

                case 2:{
                    mask = 91;
                    break;
                }

                case 3:{
                    mask = 4;
                    break;
                }

                case 4:{
                    mask = 122;
                    break;
                }

                case 5:{
                    mask = 90;
                    break;
                }

                default:{
                    mask = 83;
                    break;
                }

                }
                // Each character is XORed with key ^ mask; in the first block position 0 uses 33 ^
                // 53 = 20.
                buffer[i] = (char) (buffer[i] ^ (key ^ mask));
                ++i;
            } while (i < buffer.length);
            java.lang.String afterSub = new java.lang.String(buffer);
            strings[count++] = afterSub.intern();
            // Moving past the chunk puts offset on the next length character; when the block is
            // used up, control falls through to the block switch.
            if ((offset += chunkLen) < inputLen) {
                chunkLen = input.charAt(offset);
                continue;
            }
            // The second block is the last; finishing it ends parsing.
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            input = "";
            inputLen = input.length();
            chunkLen = '\u0013';
            offset = -1;
            key = 99;
        }
        encodedStrings = strings;
        // The cache has the same size as the table, so any slot valid in one is valid in the
        // other.
        decodedStrings = new java.lang.String[62];
    }

}
