package com.soldanor.registry;

import com.soldanor.init.EditionConfig;
import com.soldanor.init.Strings;
import com.soldanor.registry.socks.ConnectionsController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The core of the running server, as its administration sees it: when it started, its version,
 * its state, and the administrative controls (stop and start its components, block new
 * connections, drain sessions, fail the health check, limit the sessions). Bootstrap creates it;
 * the parts that serve clients read its controls.
 */
public class ServerCore {
    /** A part of the server that the administration can stop and start again (e.g. a listener). */
    public interface Component {
        void start() throws Exception;

        void stop() throws Exception;
    }

    /** The states of the server; {@link #getStatus()} gives their names. */
    public enum State {
        STARTING, RUNNING, BLOCKED, DRAINING, STOPPED
    }

    private static volatile ServerCore instance;

    private final long startupTime = System.currentTimeMillis();
    private final String version;
    private final List<Component> components = new CopyOnWriteArrayList<>();
    private final ConnectionsController connections = new ConnectionsController();
    private volatile boolean running;
    private volatile boolean stopped;
    private volatile boolean blocked;
    private volatile boolean healthcheckFailing;
    private volatile double drainSpeed;
    private volatile int maxSessions;

    /**
     * @param version the version of the program, or null to take the one of its package
     * @param maxSessions the most sessions at once (0 or less: no limit)
     */
    public ServerCore(String version, int maxSessions) {
        this.version = version != null ? version : ServerCore.class.getPackage().getImplementationVersion();
        this.maxSessions = maxSessions;
        instance = this;
    }

    /** The server core last created, or null. */
    public static ServerCore getInstance() {
        return instance;
    }

    public void addComponent(Component component) {
        components.add(component);
    }

    public long getStartupTime() {
        return startupTime;
    }

    public String getVersion() {
        return version;
    }

    /**
     * The edition. This program holds no licence or edition file, so the edition, licence type
     * and client id are unknown: null.
     */
    public String getEdition() {
        return null;
    }

    public String getLicenseType() {
        return null;
    }

    public String getClientId() {
        return null;
    }

    public EditionConfig getEditionConfig() {
        return Strings.getEditionConfig();
    }

    public String getStatus() {
        if (stopped) {
            return State.STOPPED.name();
        }
        if (!running) {
            return State.STARTING.name();
        }
        if (blocked) {
            return State.BLOCKED.name();
        }
        if (drainSpeed > 0) {
            return State.DRAINING.name();
        }
        return State.RUNNING.name();
    }

    /** Starts the components (again, after a stop); the server then runs. */
    public synchronized void start() {
        for (Component component : components) {
            try {
                component.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        stopped = false;
        running = true;
    }

    /** Stops the components; the process goes on, and {@link #start()} can start them again. */
    public synchronized void stop() {
        stopped = true;
        for (Component component : components) {
            try {
                component.stop();
            } catch (Exception e) {
                // the other components are stopped all the same
            }
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    /** While blocked, the listeners accept no new connections. */
    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isBlocked() {
        return blocked;
    }

    /** The client addresses and host names disabled by the administration. */
    public ConnectionsController getConnectionsController() {
        return connections;
    }

    /** Whether the listeners may serve a new connection from the client: not while blocked, nor from a disabled client. */
    public static boolean acceptsConnection(java.net.InetAddress client) {
        ServerCore core = instance;
        return core == null || !core.blocked && core.connections.isAllowed(client);
    }

    /** Closes the sessions at the given speed (sessions per second; 0 ends the draining). */
    public void drainSessions(double speed) {
        drainSpeed = speed < 0 ? 0 : speed;
    }

    public double getDrainSpeed() {
        return drainSpeed;
    }

    /** While failing, the health check answers that the server is not healthy. */
    public void setHealthcheckFailing(boolean failing) {
        healthcheckFailing = failing;
    }

    public boolean isHealthcheckFailing() {
        return healthcheckFailing;
    }

    public int getMaxSessions() {
        return maxSessions;
    }

    public void setMaxSessions(int maxSessions) {
        this.maxSessions = maxSessions;
    }

    /** Whether a new session may open while the given number are open. */
    public boolean acceptsSession(int openSessions) {
        return running && !stopped && !blocked && drainSpeed <= 0 && (maxSessions <= 0 || openSessions < maxSessions);
    }
}
