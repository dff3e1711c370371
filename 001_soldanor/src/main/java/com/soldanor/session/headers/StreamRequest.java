package com.soldanor.session.headers;

import com.soldanor.core.ConfigException;
import com.soldanor.items.listener.ListenerConfig;
import com.soldanor.items.listener.RoutedListener;
import com.soldanor.scheduling.ThreadFlags;
import com.soldanor.session.cache.WriterContext;
import com.soldanor.session.client.ProtocolFlags;
import com.soldanor.session.internal.InternalSession;
import com.soldanor.session.listener.SessionBase;
import com.soldanor.session.listener.SessionContext;
import com.soldanor.session.listener.TimeoutListener;
import com.soldanor.session.listener.Transport;
import com.soldanor.session.scheduling.OutboundFrame;
import com.soldanor.subscriptions.ConnectionSettings;
import com.soldanor.transport.scheduling.TaskResult;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * The context of a session's stream request: its frames are written, wrapped in the protocol's
 * header, on the dispatcher it is bound to (or at once, before it is bound); the request is open
 * until it is reset.
 */
class StreamRequest implements SessionContext {

    /** The flags of the request as it was opened: persistent when streaming. */
    private final class Flags implements ProtocolFlags {
        @Override
        public boolean isPersistent() {
            return streaming;
        }

        @Override
        public boolean isBuffered() {
            return settings.isPressureControlEnabled();
        }

        @Override
        public boolean isCompressed() {
            return false;
        }

        @Override
        public boolean isOpen() {
            return open;
        }
    }

    private final ConnectionSettings settings;
    private final boolean streaming;
    private final InternalSession session;
    private final ThreadFlags status;
    private final WriterContext context;
    private final SessionHeader header;

    private final List<TimeoutListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, RoutedListener> routes = new ConcurrentHashMap<>();
    private volatile ListenerConfig config;
    private volatile ProtocolFlags request = new Flags();
    private volatile boolean open = true;
    private volatile Executor dispatcher;

    StreamRequest(ConnectionSettings settings, boolean streaming, InternalSession session, ThreadFlags status,
            WriterContext context, SessionHeader header) {
        this.settings = settings;
        this.streaming = streaming;
        this.session = session;
        this.status = status;
        this.context = context;
        this.header = header;
    }

    @Override
    public void addListener(TimeoutListener listener) {
        listeners.add(listener);
    }

    /** Routes the session to the listener under the key; a key already routed is refused. */
    @Override
    public void route(RoutedListener listener, SessionBase base, String key) throws ConfigException {
        if (routes.putIfAbsent(key, listener) != null) {
            throw new ConfigException("already routed: " + key, false);
        }
        base.setToken(key);
    }

    /** Ends the request: its listeners and routes are dropped and its window emptied. */
    @Override
    public void reset() {
        open = false;
        listeners.clear();
        routes.clear();
        status.window.reset();
    }

    /** A poll completed at the time (ns): the window takes the time, the listeners are told. */
    @Override
    public void complete(TaskResult result, long time) {
        status.window.update(time);
        for (TimeoutListener listener : listeners) {
            listener.onTimeout(time);
        }
    }

    @Override
    public void apply(ListenerConfig config) {
        this.config = config;
    }

    /** A stream request writes through its dispatcher: it has no transport of its own. */
    @Override
    public Transport getTransport() {
        return null;
    }

    @Override
    public ProtocolFlags getRequest() {
        return request;
    }

    @Override
    public void setProtocol(ProtocolFlags flags) {
        request = flags;
    }

    @Override
    public ThreadFlags getStatus() {
        return status;
    }

    @Override
    public void bindDispatcher(Executor dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Writes the frame; the window moves to the frame's stamp, or for an untimed frame (-1) to the
     * time it is written.
     */
    @Override
    public void send(OutboundFrame message, long stamp) {
        Executor d = dispatcher;
        if (d == null) {
            write(message, stamp);
        } else {
            d.execute(() -> write(message, stamp));
        }
    }

    private void write(OutboundFrame message, long stamp) {
        new HeaderWriter(message.stream, context, header).writeWrapped(message.text);
        message.stream.endCommand();
        message.stream.flush();
        status.window.update(stamp != -1 ? stamp : session.currentTime());
    }
}
