/*
 * Builds a listener's TLS context from its keystore in the constructor, so a bad keystore fails
 * when the object is made, always as an IOException. ServerMonitor makes a new one with a null log
 * each time the keystore file changes and keeps the old one when this throws.
 */
package com.soldanor.listener;

import com.soldanor.init.Logger2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The TLS configuration of a secure listener: the SSLContext made from the keystore named in its
 * settings, and the protocols, cipher suites and engine options to enable (null for the defaults).
 */
public class SslConfig {
    public final SSLContext sslContext;
    public final String[] protocols;
    public final String[] cipherSuites;
    public final Map<String, Object> options;

    public SslConfig(Settings settings, Logger2 log) throws IOException {
        Settings.Keystore keystore = settings.monitor;
        if (keystore == null) {
            throw new IOException("no keystore configured for listener " + settings.name);
        }
        try {
            // A null type falls back to the platform's default keystore type.
            KeyStore ks = KeyStore.getInstance(keystore.type != null ? keystore.type : KeyStore.getDefaultType());
            // try-with-resources closes the file even when load fails.
            try (InputStream in = new FileInputStream(keystore.file)) {
                ks.load(in, keystore.password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The Keystore constructor made keyPassword the store password when none was given.
            kmf.init(ks, keystore.keyPassword);
            SSLContext context = SSLContext.getInstance("TLS");
            // Null trust managers and random source make JSSE use its default trust managers and
            // SecureRandom.
            context.init(kmf.getKeyManagers(), null, null);
            sslContext = context;
        } catch (GeneralSecurityException e) {
            // Wrapping GeneralSecurityException lets callers handle one exception type.
            throw new IOException("cannot use keystore " + keystore.getDescription() + ": " + e, e);
        }
        protocols = settings.protocols;
        cipherSuites = settings.cipherSuites;
        options = settings.sslOptions;
        // A null log skips this line, as on ServerMonitor's reloads.
        if (log != null && log.isDebugEnabled()) {
            log.debug("keystore " + keystore.getDescription() + " loaded for listener " + settings.name);
        }
    }
}
