/*
 * Reads a properties file, applies an optional java.util.logging setup, and builds the running
 * server in a fixed order: the singleton registry, the server core, the adapters loaded from their
 * XML file, the session context, one listener component per configured name, and then the JMX
 * agent, after the core has started. start() stores the new Bootstrap in the static field that
 * getInstance() reads. main then blocks on a latch that only stop() counts down, so the main
 * thread returns once stop has run, for instance from the shutdown hook. stop() stops each part
 * and runs its body at most once per instance.
 */
package com.soldanor.init;

import com.soldanor.concurrent.TaskScheduler;
import com.soldanor.core.Services;
import com.soldanor.jmx.JmxAgent;
import com.soldanor.listener.AcceptorHooks;
import com.soldanor.listener.Settings;
import com.soldanor.listener.SocketAcceptor;
import com.soldanor.m.request.ServerContext;
import com.soldanor.message.ServerConfig;
import com.soldanor.registry.ConnectionContext;
import com.soldanor.registry.Rethrowable;
import com.soldanor.registry.ServerCore;
import com.soldanor.registry.SingletonHolder;
import com.soldanor.snapshot.ItemType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

/**
 * The program's start: reads the configuration file, creates the server core, registers the
 * MBeans and opens the configured listeners.
 */
public class Bootstrap {
    /**
     * Volatile so that threads calling getInstance() see the value that start() stores and stop()
     * clears.
     */
    private static volatile Bootstrap instance;
    /** The connection context of the program's singletons and adapters. */
    private static final ConnectionContext CONTEXT = new ConnectionContext("server");

    private final Properties config;
    private final Logger2 log = Logger2.getLogger("com.soldanor.init");
    private final ServerCore core;
    private final JmxAgent jmx;
    /**
     * Built when the instance is built, handed to the session context, and stopped after the
     * sessions in stop().
     */
    private final TaskScheduler sessionTimer = new TaskScheduler("sessions");
    private final ServerContext sessions;
    private final com.soldanor.dispatch.context.ServerContext adapters;
    /**
     * Count 1 while running and 0 after stop(); this is both what main waits on and stop()'s guard
     * against a second run.
     */
    private final CountDownLatch stopped = new CountDownLatch(1);

    public static Bootstrap getInstance() {
        return instance;
    }

    /** Starts the program with the configuration file given, or else conf/server.properties. */
    public static void main(String[] args) throws Exception {
        // A relative path resolves against the process's working directory.
        Bootstrap bootstrap = start(new File(args.length > 0 ? args[0] : "conf/server.properties"));
        // If stop() has already run, the latch count makes the hook's call return at once.
        Runtime.getRuntime().addShutdownHook(new Thread(bootstrap::stop));
        bootstrap.stopped.await();
    }

    public static synchronized Bootstrap start(File configFile) throws Exception {
        Properties config = new Properties();
        try (InputStream in = new FileInputStream(configFile)) {
            config.load(in);
        }
        Strings.setConfiguration(configFile, config);
        // The optional "logging" key names a java.util.logging configuration file, read before the
        // constructor so that the entries written while starting follow it.
        String logging = config.getProperty("logging");
        if (logging != null) {
            try (InputStream in = new FileInputStream(logging)) {
                java.util.logging.LogManager.getLogManager().readConfiguration(in);
            }
        }
        Bootstrap bootstrap = new Bootstrap(config);
        // Set only after the constructor returns; if construction throws, the field keeps its
        // earlier value.
        instance = bootstrap;
        return bootstrap;
    }

    private Bootstrap(Properties config) throws Exception {
        this.config = config;
        // Done before the core, the adapters and the listeners are created.
        registerSingletons(log);
        core = new ServerCore(null, getInt("server.maxSessions", 0));
        // The default adapters path is relative to the working directory, not to the configuration
        // file's folder.
        adapters = com.soldanor.dispatch.context.ServerContext.loadAdapters(CONTEXT,
                new File(config.getProperty("adapters", "conf/adapters.xml")), log);
        com.soldanor.metadata.remote.MetadataSessionHook.install(adapters);
        sessions = new ServerContext(core, sessionTimer, getInt("server.maxSessionLifeMillis", 0), 1000);
        Services.register(ServerContext.class, sessions);
        SocketAcceptor.initialize(log);
        // Names are comma-separated and trimmed, and blank ones are skipped: "a, ,b" gives
        // listeners a and b, and a missing key splits to one empty name, so no listener is added.
        for (String name : config.getProperty("listeners", "").split(",")) {
            if (!name.trim().isEmpty()) {
                core.addComponent(new Listener(listenerSettings(name.trim())));
            }
        }
        // Starts after every listener has been added as a component.
        core.start();
        // Full JMX defaults to true and the sampling interval to 2000 ms.
        jmx = JmxAgent.start(core, Boolean.parseBoolean(config.getProperty("jmx.full", "true")),
                getInt("jmx.samplingMillis", 2000));
    }

    /**
     * Starts the registry of the server's singletons and registers those the program uses (the
     * listeners', the snapshot tables', the subscription registry's and the file server's settings),
     * then checks that each is complete. Again in the same process, it finds them registered.
     */
    public static void registerSingletons(Logger2 log) throws Rethrowable {
        SingletonHolder.init(CONTEXT, log);
        SingletonHolder.register(AcceptorHooks.class, CONTEXT);
        SingletonHolder.register(ItemType.class, CONTEXT);
        SingletonHolder.register(ServerConfig.class, CONTEXT);
        SingletonHolder.register(com.soldanor.a.cache.Settings.class, CONTEXT);
        SingletonHolder.verifyAllComplete();
    }

    public Properties getConfig() {
        return config;
    }

    /** The adapter sets loaded from the adapters' configuration file. */
    public com.soldanor.dispatch.context.ServerContext getAdapters() {
        return adapters;
    }

    public ServerCore getCore() {
        return core;
    }

    /** Stops the listeners, the JMS extender, the MBeans and the session timers; the program's threads end with them. */
    public synchronized void stop() {
        // Synchronized with a latch check, so the shutdown hook and any other caller stop the
        // parts only once.
        if (stopped.getCount() == 0) {
            return;
        }
        core.stop();
        adapters.stopAdapters();
        jmx.stop();
        sessions.stop();
        sessionTimer.stop();
        // Releases the main thread waiting in main().
        stopped.countDown();
        // A later start() may already have stored a newer Bootstrap, and that one is left in
        // place.
        if (instance == this) {
            instance = null;
        }
    }

    private int getInt(String key, int def) {
        return Strings.parseInt(config.getProperty(key), def);
    }

    private Settings listenerSettings(String name) {
        // For listener "web" the keys read are listener.web.host, listener.web.port (8080 by
        // default), and so on.
        String prefix = "listener." + name + ".";
        Settings s = new Settings(name, config.getProperty(prefix + "host"), getInt(prefix + "port", 8080));
        s.secure = Boolean.parseBoolean(config.getProperty(prefix + "secure", "false"));
        s.proxyProtocol = Boolean.parseBoolean(config.getProperty(prefix + "proxyProtocol", "false"));
        s.maxConnections = getInt(prefix + "maxConnections", 0);
        // A keystore is set only when its path is given; the password defaults to empty, and the
        // type may stay null.
        String keystore = config.getProperty(prefix + "keystore");
        if (keystore != null) {
            String password = config.getProperty(prefix + "keystorePassword", "");
            s.monitor = new Settings.Keystore(new File(keystore), config.getProperty(prefix + "keystoreType"),
                    password.toCharArray(), null);
        }
        s.wantClientAuth = Boolean.parseBoolean(config.getProperty(prefix + "wantClientAuth", "false"));
        s.needClientAuth = Boolean.parseBoolean(config.getProperty(prefix + "needClientAuth", "false"));
        return s;
    }

    /** One listener as a component of the server core: stopping it closes its socket. */
    private final class Listener implements ServerCore.Component {
        private final Settings settings;
        /**
         * Created anew on each start(), so a start after a stop opens a new acceptor.
         */
        private SocketAcceptor acceptor;

        Listener(Settings settings) {
            this.settings = settings;
        }

        @Override
        public void start() throws IOException {
            acceptor = new SocketAcceptor(settings, log);
            acceptor.start(null, null, log);
        }

        @Override
        public void stop() {
            // Calling stop before start, or twice, does nothing.
            if (acceptor != null) {
                acceptor.stop();
                acceptor = null;
            }
        }
    }
}
