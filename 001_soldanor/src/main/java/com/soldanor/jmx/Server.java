/*
 * Exposes server state and administrative operations as an MBean, forwarding each request to
 * whichever of a ServerCore, a ConnectionsController and an MpnController has been attached after
 * create. Host and JVM figures come from SystemInfo and configuration from Strings, so those calls
 * answer with nothing attached, while server-backed getters return null, admin operations return
 * false and list getters return an empty list until the matching attach call. Sampling is driven
 * from outside through takeSample, which stamps the refresh time and advances the accept pause
 * sampler. attachSocket adds a PauseTimesSampler to the same task collector and registers socket
 * callbacks with it.
 */
package com.soldanor.jmx;

import com.soldanor.util.SystemInfo;
import com.soldanor.util.TextLine;
import com.soldanor.init.EditionConfig;
import com.soldanor.init.FileEditionConfig;
import com.soldanor.init.Strings;
import com.soldanor.metrics.PauseSampler;
import com.soldanor.metrics.SampleCollector;
import com.soldanor.metrics.SampledMBean;
import com.soldanor.registry.ServerCore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * LS: MBean handling server state and administrative operations.
 * If no server is attached, most methods return null.
 */
public class Server extends SampledMBean implements ServerMBean {

    /**
     * Built in the constructor through Minimal.create(); shutdown goes only to this object, so it
     * runs whether or not a server is attached.
     */
    private final Minimal minimal;

    /**
     * Null until attachServer; passing null later detaches it again, and the server-backed methods
     * fall back to their null or false results.
     */
    private ServerCore server;
    private com.soldanor.registry.socks.ConnectionsController connectionsController;
    private com.soldanor.mpn.MpnController mpnController;

    /**
     * Set at construction, so getLastRefreshTime reports the creation time until the first
     * takeSample call.
     */
    private long lastRefreshMillis = System.currentTimeMillis();
    /**
     * Only reported through getSamplingPeriodMillis; nothing in this class schedules sampling with
     * it.
     */
    private final int samplingPeriodMillis;
    /**
     * Shared by the accept pause sampler and by every PauseTimesSampler that attachSocket adds.
     */
    private final SampleCollector taskCollector = new SampleCollector();
    private final PauseSampler acceptPauseSampler
        = new PauseSampler(taskCollector);

    /**
     * Private so that instances come only from create.
     */
    private Server(int samplingPeriodMillis) {
        this.samplingPeriodMillis = samplingPeriodMillis;
        this.minimal = Minimal.create();
    }

    public static Server create(int samplingPeriodMillis) {
        return new Server(samplingPeriodMillis);
    }

    public void attachServer(ServerCore server) {
        this.server = server;
    }

    public void attachConnectionsController(com.soldanor.registry.socks.ConnectionsController connectionsController) {
        this.connectionsController = connectionsController;
    }

    public void attachMPNController(com.soldanor.mpn.MpnController mpnController) {
        this.mpnController = mpnController;
    }

    /** Accepted socket sampling. */
    public void attachSocket(com.soldanor.registry.listener.AcceptingSocket socket) {
        // Start pause times sampling
        PauseTimesSampler pauseTimesSampler = new PauseTimesSampler(this);
        // Each call adds a new sampler and a new socket listener, so attaching the same socket
        // twice registers it twice.
        taskCollector.add(pauseTimesSampler);

        // Activate pause times sampling
        socket.addListener(new ServerCallbacks(this, pauseTimesSampler));
    }

    // /////////////////////////////////////////////////////////////////////////
    // Internal sampling methods
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Records the refresh time and samples the accept pauses.
     *
     * @see ThreadPool#takeSample()
     */
    @Override
    public void takeSample() {
        // Stamped before sampling, so the refresh time marks the start of this sample.
        lastRefreshMillis = System.currentTimeMillis();
        acceptPauseSampler.sample();
    }

    // /////////////////////////////////////////////////////////////////////////
    // Metric methods
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public Boolean getIsFullJMXEnabled() {
        // Constant, independent of any attached component.
        return true;
    }

    @Override
    public Long getTotalMemory() {
        return SystemInfo.getTotalMemory();
    }

    @Override
    public Long getFreeMemory() {
        return SystemInfo.getFreeMemory();
    }

    @Override
    public String getJavaVersion() {
        return SystemInfo.getJavaVersion();
    }

    @Override
    public Long getUptimeMillis() {
        // The field is read once into a local, so the null check and the call below use the same
        // reference; every forwarding method follows this pattern.
        ServerCore server = this.server;
        if (server != null) {
            // Example: a startup time of 1000 and a current time of 61000 give 60000 ms of uptime.
            return System.currentTimeMillis() - server.getStartupTime();
        }
        return null;
    }

    @Override
    public Date getStartupTime() {
        ServerCore server = this.server;
        if (server != null) {
            return new Date(server.getStartupTime());
        }
        return null;
    }

    @Override
    public String getLSVersion() {
        ServerCore server = this.server;
        if (server != null) {
            // The server's version passes through TextLine.format before it is returned.
            return TextLine.format(server.getVersion());
        }
        return null;
    }

    @Override
    public String getLSEdition() {
        ServerCore server = this.server;
        if (server != null) {
            return server.getEdition();
        }
        return null;
    }

    @Override
    public String getLSLicenseType() {
        ServerCore server = this.server;
        if (server != null) {
            return server.getLicenseType();
        }
        return null;
    }

    @Override
    public String getLSClientId() {
        ServerCore server = this.server;
        if (server != null) {
            return server.getClientId();
        }
        return null;
    }

    @Override
    public String getLocalHostIP() {
        return SystemInfo.getLocalHostIP();
    }

    @Override
    public String getLocalHostname() {
        return SystemInfo.getLocalHostname();
    }

    @Override
    public String getStatus() {
        ServerCore server = this.server;
        if (server != null) {
            return server.getStatus();
        }
        // Without a server this returns the precomputed defaultStatus rather than null, unlike the
        // other server getters.
        return defaultStatus;
    }

    @Override
    public Long getCumulAcceptPauseMillis() {
        // Both pause figures are read from acceptPauseSampler, which only takeSample advances.
        return acceptPauseSampler.getCumulativePauseMillis();
    }

    @Override
    public Long getNewAcceptPauseMillis() {
        return acceptPauseSampler.getNewPauseMillis();
    }

    @Override
    public void shutdown() {
        minimal.shutdown();
    }

    // /////////////////////////////////////////////////////////////////////////
    // Admin methods
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public Boolean stop() {
        ServerCore server = this.server;
        if (server != null) {
            server.stop();
            // True means the request was forwarded, not that the server has finished stopping.
            return true;
        }

        return false;
    }

    @Override
    public Boolean block(Boolean enabled) {
        ServerCore server = this.server;
        if (server != null) {
            // A null argument counts as false, so block(null) unblocks the server.
            server.setBlocked(enabled != null && enabled.booleanValue());
            return true;
        }

        return false;
    }

    @Override
    public Boolean drainSessions(Double speed) {
        ServerCore server = this.server;
        // A null speed forwards nothing and returns false, just as a missing server does.
        if (server != null && speed != null) {
            server.drainSessions(speed.doubleValue());
            return true;
        }

        return false;
    }

    @Override
    public Boolean healthcheck(Boolean enabled) {
        ServerCore server = this.server;
        if (server != null) {
            // The server takes the negated flag
            server.setHealthcheckFailing(!(enabled != null && enabled.booleanValue()));
            return true;
        }

        return false;
    }

    @Override
    public Boolean start() {
        ServerCore server = this.server;
        if (server != null) {
            server.start();
            return true;
        }

        return false;
    }

    // /////////////////////////////////////////////////////////////////////////
    // Client IP address blacklist / whitelist methods
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public Boolean disableIP(String ip) {
        com.soldanor.registry.socks.ConnectionsController connectionsController = this.connectionsController;
        // A null address returns false without reaching the controller; otherwise the controller's
        // own result is returned.
        if (ip != null && connectionsController != null) {
            return connectionsController.disableIP(ip);
        }

        return false;
    }

    @Override
    public Boolean enableIP(String ip) {
        com.soldanor.registry.socks.ConnectionsController connectionsController = this.connectionsController;
        if (ip != null && connectionsController != null) {
            return connectionsController.enableIP(ip);
        }

        return false;
    }

    @Override
    public List<String> getDisabledIPsList() {
        com.soldanor.registry.socks.ConnectionsController connectionsController = this.connectionsController;
        if (connectionsController != null) {
            return connectionsController.getDisabledIPs();
        }

        // A new empty list on each call, so callers never get null here.
        return new ArrayList<>();
    }

    // /////////////////////////////////////////////////////////////////////////
    // Client hostname blacklist / whitelist methods
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public Boolean disableHostname(String hostname) {
        com.soldanor.registry.socks.ConnectionsController connectionsController = this.connectionsController;
        // Same rules as the IP methods: null input or no controller gives false.
        if (hostname != null && connectionsController != null) {
            return connectionsController.disableHostname(hostname);
        }

        return false;
    }

    @Override
    public Boolean enableHostname(String hostname) {
        com.soldanor.registry.socks.ConnectionsController connectionsController = this.connectionsController;
        if (hostname != null && connectionsController != null) {
            return connectionsController.enableHostname(hostname);
        }

        return false;
    }

    @Override
    public List<String> getDisabledHostnamesList() {
        com.soldanor.registry.socks.ConnectionsController connectionsController = this.connectionsController;
        if (connectionsController != null) {
            return connectionsController.getDisabledHostnames();
        }

        // Empty rather than null when no controller is attached.
        return new ArrayList<>();
    }

    // /////////////////////////////////////////////////////////////////////////
    // Max sessions methods
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public Integer getMaxSessions() {
        ServerCore server = this.server;
        if (server != null) {
            return server.getMaxSessions();
        }

        return null;
    }

    @Override
    public void setMaxSessions(Integer newMaxSessions) {
        ServerCore server = this.server;
        // Null values and a missing server are ignored silently; the void return gives the caller
        // no sign.
        if (server != null && newMaxSessions != null) {
            server.setMaxSessions(newMaxSessions.intValue());
        }
    }

    @Override
    public Integer getMaxMPNDevices() {
        com.soldanor.mpn.MpnController mpnController = this.mpnController;
        if (mpnController != null) {
            return mpnController.getMaxDevices();
        }

        return null;
    }

    @Override
    public void setMaxMPNDevices(Integer newMaxMPNDevices) {
        com.soldanor.mpn.MpnController mpnController = this.mpnController;
        // Null limits are ignored, as in setMaxSessions.
        if (mpnController != null && newMaxMPNDevices != null) {
            mpnController.setMaxDevices(newMaxMPNDevices);
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // Metrics sampling methods
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public Integer getSamplingPeriodMillis() {
        // Boxes the fixed period given to create.
        return Integer.valueOf(samplingPeriodMillis);
    }

    @Override
    public Date getLastRefreshTime() {
        // A new Date on each call, so callers cannot alter the stored time.
        return new Date(lastRefreshMillis);
    }

    // /////////////////////////////////////////////////////////////////////////
    // Configuration methods
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public String getConfigFile(String suffix) {
        return Strings.getConfigFile();
    }

    @Override
    @Deprecated
    public String getVersionConfigFile(String suffix) {
        // Kept as an alias: the deprecated name delegates with the same argument.
        return getEditionConfigFile(suffix);
    }

    @Override
    public String getEditionConfigFile(String suffix) {
        EditionConfig ed = Strings.getEditionConfig();
        // Only a file-backed edition configuration has a path; any other kind of configuration
        // gives null.
        if (ed instanceof FileEditionConfig) {
            return ((FileEditionConfig) ed).getFilePath();
        }

        return null;
    }

    @Override
    public Map<String, String> getConfigAsProperties(String prefix) {
        // Reads from Strings, so it works with no server attached.
        return Strings.getConfigAsProperties(prefix);
    }

    @Override
    @Deprecated
    public Map<String, String> getVersionConfigAsProperties(String suffix) {
        // The deprecated form reads the edition configuration from Strings, while
        // getEditionConfigAsProperties reads it from the attached server and returns null without
        // one.
        return Strings.getEditionConfig().getAsProperties(suffix);
    }

    @Override
    public Map<String, String> getEditionConfigAsProperties(String pathTo) {
        ServerCore server = this.server;
        if (server != null) {
            return server.getEditionConfig().getAsProperties(pathTo);
        }

        return null;
    }

    /**
     * Assigned once by the static initializer below and returned by getStatus whenever no server
     * is attached.
     */
    private final static String defaultStatus;

    // Decodes the status reported while no server is attached
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0)
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 55;
                    break;
                case 1:
                    mask = 103;
                    break;
                case 2:
                    mask = 70;
                    break;
                case 3:
                    mask = 26;
                    break;
                case 4:
                    mask = 102;
                    break;
                case 5:
                    mask = 39;
                    break;
                default:
                    mask = 64;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (125 ^ mask));
            index++;
        } while (index < chars.length);
        // Interned so that every use shares the same String instance.
        defaultStatus = new String(chars).intern();
    }
}
