/*
 * Runs one accepted connection's TLS handshake on a pool thread, in a loop that waits on a private
 * selector and is bounded by a single deadline. On success it wraps the HandshakeChannel in a
 * SecureConnection and completes the future with it. On any IOException or RuntimeException it
 * closes the socket, unregisters the registry entry and completes the future exceptionally, so the
 * future is always completed either way. begin must be called for anything to happen.
 */
package com.soldanor.server.listener.tls;

import com.soldanor.core.ConnectionRegistry;
import com.soldanor.core.log.ConnectionLog;
import com.soldanor.listener.Settings;
import com.soldanor.proxy.socks.ProxiedAddress;
import com.soldanor.scheduler.ConnectionHost;
import com.soldanor.scheduler.LoggingTask;
import com.soldanor.tls.TlsChannel;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.concurrent.CompletableFuture;

/**
 * Makes the TLS handshake of an accepted connection on the handshake pool, within the listener's
 * handshake timeout; then the connection, now a {@link SecureConnection}, goes on to whoever waits
 * for it ({@link #whenReady()}). A connection whose handshake fails is closed and forgotten.
 */
public class TlsProxyHandler {
    private final HandshakeChannel channel;
    private final ConnectionHost host;
    private final ProxiedAddress address;
    private final Settings settings;
    private final ConnectionLog log;
    private final ConnectionRegistry.Entry entry;
    private final CompletableFuture<SecureConnection> ready = new CompletableFuture<>();

    public TlsProxyHandler(HandshakeChannel channel, ConnectionHost host, ProxiedAddress address, Settings settings,
            ConnectionLog log, ConnectionRegistry.Entry entry) {
        this.channel = channel;
        this.host = host;
        this.address = address;
        this.settings = settings;
        this.log = log;
        this.entry = entry;
    }

    /** Starts the handshake on the handshake pool. */
    public void begin() {
        // begin returns at once; the handshake runs on a thread of the host pool.
        host.runTask(new LoggingTask(false) {
            @Override
            public void execute() {
                handshake();
            }
        });
    }

    /** Completed with the connection when its handshake succeeds. */
    public CompletableFuture<SecureConnection> whenReady() {
        return ready;
    }

    public Settings getSettings() {
        return settings;
    }

    public ProxiedAddress getAddress() {
        return address;
    }

    public ConnectionRegistry.Entry getEntry() {
        return entry;
    }

    private void handshake() {
        // The entry is resumed before the handshake; the failure path unregisters it.
        ConnectionRegistry.INSTANCE.resume(entry);
        TlsChannel tls = channel.getTlsChannel();
        // The deadline is fixed once, so the timeout bounds the whole handshake, not each wait.
        // For example, with a 10000 ms timeout and 3000 ms already spent, the next wait is about
        // 7000 ms.
        long deadline = System.currentTimeMillis() + channel.getHandshakeTimeout();
        try {
            try (Selector selector = Selector.open()) {
                // A channel can only be registered while it is in non-blocking mode.
                SelectionKey key = channel.getChannel().register(selector, channel.getInterestOps());
                while (!tls.continueHandshake(channel, null, false, false)) {
                    long left = deadline - System.currentTimeMillis();
                    if (left <= 0) {
                        throw new SocketTimeoutException("TLS handshake timed out");
                    }
                    // The handshake may have changed the ops through setInterestOps, so they are
                    // copied onto the key before each wait.
                    key.interestOps(channel.getInterestOps());
                    // left is always above zero here, and select(0) would wait with no limit.
                    selector.select(left);
                    // The selected keys are cleared so the next select reports the key again.
                    selector.selectedKeys().clear();
                }
                // Closing the selector at the end of the try deregisters the channel, which lets
                // SecureConnection switch it to blocking mode.
                key.cancel();
            }
            SecureConnection connection = new SecureConnection(channel);
            if (log.isDebugEnabled()) {
                log.debug("TLS handshake done: " + connection.getProtocol() + " " + connection.getCipherSuite());
            }
            ready.complete(connection);
        } catch (IOException | RuntimeException e) {
            log.warn("TLS handshake failed on listener " + settings.name + ": " + e);
            try {
                channel.getChannel().close();
            } catch (IOException ignored) {
                // closed anyway
            }
            ConnectionRegistry.INSTANCE.unregister(entry);
            ready.completeExceptionally(e);
        }
    }
}
