package com.soldanor.registry.socks;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The client addresses and host names whose connections are refused. */
public class ConnectionsController {
    private final Set<String> disabledIPs = ConcurrentHashMap.newKeySet();
    private final Set<String> disabledHostnames = ConcurrentHashMap.newKeySet();

    /** @return whether the address was not disabled yet */
    public boolean disableIP(String ip) {
        return disabledIPs.add(ip);
    }

    /** @return whether the address was disabled */
    public boolean enableIP(String ip) {
        return disabledIPs.remove(ip);
    }

    public List<String> getDisabledIPs() {
        return new ArrayList<>(disabledIPs);
    }

    public boolean disableHostname(String hostname) {
        return disabledHostnames.add(hostname.toLowerCase());
    }

    public boolean enableHostname(String hostname) {
        return disabledHostnames.remove(hostname.toLowerCase());
    }

    public List<String> getDisabledHostnames() {
        return new ArrayList<>(disabledHostnames);
    }

    /** Whether a connection from the given address may be accepted; its host name is looked up only while some are disabled. */
    public boolean isAllowed(java.net.InetAddress client) {
        return client == null || !disabledIPs.contains(client.getHostAddress())
                && (disabledHostnames.isEmpty() || !disabledHostnames.contains(client.getHostName().toLowerCase()));
    }
}
