package com.soldanor.listener;

import java.io.File;

/**
 * The configuration of one listener (a server socket): its endpoint, its TLS settings when it is
 * secure, and the handling of the connections it accepts.
 */
public class Settings {
    /** The edition profile under which the listener runs. */
    public static final class Profile {
        public final boolean basic;
        public final boolean standard;
        public final boolean enhanced;

        public Profile(boolean basic, boolean standard, boolean enhanced) {
            this.basic = basic;
            this.standard = standard;
            this.enhanced = enhanced;
        }
    }

    /** The keystore of a secure listener: the listener watches it and reloads it when it changes. */
    public static final class Keystore {
        public final File file;
        public final String type;
        public final char[] password;
        public final char[] keyPassword;

        public Keystore(File file, String type, char[] password, char[] keyPassword) {
            this.file = file;
            this.type = type;
            this.password = password;
            this.keyPassword = keyPassword != null ? keyPassword : password;
        }

        public String getDescription() {
            return file.getPath();
        }
    }

    private static volatile Settings current = new Settings("", null, 0);

    /** The listener's name, used in logs and monitoring. */
    public final String name;
    /** The address to bind to, or null for all the local addresses. */
    public final String host;
    public final int port;
    public int backlog = 50;
    public boolean secure;
    /** Whether every connection starts with a PROXY protocol header (v1 text or v2 binary). */
    public boolean proxyProtocol;
    /** How long to wait for the PROXY protocol header, in milliseconds. */
    public long proxyProtocolTimeout = 1000;
    public int initialReadSize;
    /** Whether the TLS engine is told the client's address (the proxied one if known). */
    public boolean forwardClientAddress;
    /** How long a TLS handshake may last, in milliseconds. */
    public long handshakeTimeout = 4000;
    public boolean wantClientAuth;
    public boolean needClientAuth;
    /** The keystore of a secure listener. */
    public Keystore monitor;
    /** The TLS protocols and cipher suites allowed, or null for the defaults. */
    public String[] protocols;
    public String[] cipherSuites;
    /** Options of the TLS engines, by the name of their SSLParameters property, or null. */
    public java.util.Map<String, Object> sslOptions;
    /** Whether the TLS handshakes of this listener run on the alternate handshake pool. */
    public boolean alternateHost;
    /** The most connections open at once on this listener; 0 for no limit. */
    public int maxConnections;
    public Profile profile = new Profile(false, false, false);
    /** How long a session of this listener may stay idle, and may lag, or null for no limit. */
    public java.time.Duration idleTimeout;
    public java.time.Duration lagTimeout;

    public Settings(String name, String host, int port) {
        this.name = name;
        this.host = host;
        this.port = port;
    }

    public boolean useAlternateHost() {
        return alternateHost;
    }

    /** The settings currently in force for the server's connections. */
    public static Settings current() {
        return current;
    }

    /** Puts the given settings in force. */
    public static void setCurrent(Settings settings) {
        current = settings;
    }
}
