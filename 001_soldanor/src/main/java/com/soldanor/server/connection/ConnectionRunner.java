package com.soldanor.server.connection;

import com.soldanor.common.ServerException;
import com.soldanor.core.ConnectionRegistry;
import com.soldanor.core.log.ConnectionLog;
import com.soldanor.http.HttpConnectionHandler;
import com.soldanor.init.Logger2;
import com.soldanor.listener.ChannelBuffer;
import com.soldanor.listener.CloseReason;
import com.soldanor.listener.ConnectionException;
import com.soldanor.listener.Globals;
import com.soldanor.listener.SocketConnection;
import com.soldanor.net.listener.result.RequestResult;
import com.soldanor.proxy.socks.ProxiedAddress;
import com.soldanor.scheduler.BaseTask;
import com.soldanor.scheduler.ConnectionHost;
import com.soldanor.scheduler.ScopeNode;
import com.soldanor.scheduler.Transport;
import com.soldanor.server.listener.tls.TlsProxyHandler;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * Serves an accepted connection: on a pool thread, it reads the request bytes that come on the
 * connection and hands them to the request handling, until the peer closes the connection or
 * the connection fails; then it closes the connection and removes it from the registry.
 */
public class ConnectionRunner {
    /** The pools that serve the connections. */
    public static final class Pools {
        /** The program's pool of connection threads, one thread per connection being served. */
        public final ConnectionHost host = ConnectionHost.create(
                ScopeNode.newPersistentScope("CONNECTIONS", Transport.SERVER, null), 1000, 10, 60000L,
                Logger2.getLogger(ConnectionRunner.class.getName()));
        /** Runs the work of the connections on {@link #host}. */
        public final Executor executor = task -> host.runTask(new BaseTask() {
            @Override
            public void execute() {
                task.run();
            }
        });
    }

    public static final Pools POOLS = new Pools();

    private static final Logger2 log = Logger2.getLogger(ConnectionRunner.class.getName());
    private static final int READ_SIZE = 8192;

    private final Globals globals;
    private final SocketConnection connection;
    private final ConnectionRegistry.Entry entry;
    private HttpConnectionHandler http;

    public ConnectionRunner(Globals globals) {
        this.globals = globals;
        this.connection = globals.connection;
        this.entry = ConnectionRegistry.INSTANCE.current();
    }

    /** Hands the connection to the pool. */
    public void process() throws LimitExceededException {
        try {
            POOLS.executor.execute(this::run);
        } catch (RejectedExecutionException e) {
            throw new LimitExceededException("no thread to serve the connection: " + e.getMessage());
        }
    }

    /** Serves a connection of a secure listener once its TLS handshake is done. */
    public static void startSecure(ProxiedAddress address, TlsProxyHandler handler, ConnectionLog connectionLog) {
        handler.whenReady().thenAccept(secure -> {
            ConnectionRegistry.INSTANCE.resume(handler.getEntry());
            Globals globals = new Globals(secure, address, handler.getSettings(), null);
            ConnectionRegistry.INSTANCE.attach(globals);
            try {
                new ConnectionRunner(globals).process();
            } catch (LimitExceededException e) {
                connectionLog.warn(e.getMessage());
                try {
                    secure.close(false, CloseReason.UNEXPECTED.create(e.getMessage()));
                } catch (IOException | ServerException ignored) {
                    // closed anyway
                }
                ConnectionRegistry.INSTANCE.unregister(handler.getEntry());
            }
        });
    }

    private void run() {
        ConnectionRegistry.INSTANCE.resume(entry);
        CloseReason reason = CloseReason.NORMAL.create();
        try {
            while (!connection.isDone()) {
                RequestResult request = connection.writeRequest(null, READ_SIZE);
                ChannelBuffer input = request.buffer;
                try {
                    handleRequest(input.getBuffer());
                } finally {
                    input.setInUse(false);
                }
            }
        } catch (IOException e) {
            reason = connection.getCloseReason() != null ? connection.getCloseReason() : ConnectionException.reasonFor(e);
            if (log.isDebugEnabled()) {
                log.debug("connection " + connection.getSocket() + " ends: " + reason);
            }
        } catch (RuntimeException | Error e) {
            reason = CloseReason.UNEXPECTED.create(e.toString());
            log.error("connection " + connection.getSocket() + " failed", e);
        } finally {
            try {
                connection.close(true, reason);
            } catch (IOException | ServerException e) {
                log.debug("closing " + connection.getSocket(), e);
            }
            connection.flushAll();
            ConnectionRegistry.INSTANCE.unregister(entry);
        }
    }

    /**
     * Handles the bytes of a request that came on the connection (readable in the buffer).
     * The bytes are counted and consumed.
     */
    private void handleRequest(ByteBuffer input) throws IOException {
        globals.addBytesRead(input.remaining());
        if (http == null) {
            http = HttpConnectionHandler.create(globals.settings == null ? null : globals.settings.name,
                    String.valueOf(globals.getClientAddress()), bytes -> {
                        ByteBuffer out = ByteBuffer.wrap(bytes);
                        while (out.hasRemaining()) {
                            connection.writeBuffer(out, null);
                        }
                    });
        }
        http.onBytes(input);
    }
}
