package com.soldanor.subscription3;

import com.soldanor.core.io.Transport;
import com.soldanor.engine.binding.BindingInfo;
import com.soldanor.m.request.SessionOptions;
import com.soldanor.protocol.CreateRequest;
import com.soldanor.protocol.RebindRequest;
import com.soldanor.server.ClientInfo;
import com.soldanor.util.Attributes;
import com.soldanor.util.log.RequestLog;

/**
 * The context of a session request while it is served: the connection it came on, the listener
 * that took it, the session state the request builds and the limits that apply to its session.
 */
public class CallGuard {
    /** The session state of the request. */
    public static class RequestState {
        private final ClientInfo clientInfo;
        private volatile BindingInfo binding;
        private volatile RebindRequest request;

        public RequestState(ClientInfo clientInfo) {
            this.clientInfo = clientInfo;
        }

        public ClientInfo getClientInfo() {
            return clientInfo;
        }

        /** The client side of a new session, from what the client told of itself. */
        public BindingInfo createBinding(CreateRequest request) {
            binding = new BindingInfo(clientInfo);
            return binding;
        }

        public void attachSessionInfo(BindingInfo info) {
            binding = info;
        }

        public void attachBinding(BindingInfo info) {
            binding = info;
        }

        public void attachRequest(RebindRequest request) {
            this.request = request;
        }

        public BindingInfo getBinding() {
            return binding;
        }

        public RebindRequest getRequest() {
            return request;
        }
    }

    /** The listener that took the connection, and the limits it sets on the sessions. */
    public static class Listener {
        /** The settings of the listener. */
        public static class Settings {
            private final Attributes attributes;
            /** The longest idle time of a session (ms; 0: no limit). */
            public final long maxIdleMillis;
            /** The keepalive of a session that asks for none (ms; 0: none). */
            public final long defaultKeepaliveMillis;

            public Settings(Attributes attributes, long maxIdleMillis, long defaultKeepaliveMillis) {
                this.attributes = attributes != null ? attributes : new Attributes();
                this.maxIdleMillis = maxIdleMillis;
                this.defaultKeepaliveMillis = defaultKeepaliveMillis;
            }

            public Attributes getAttributes() {
                return attributes;
            }
        }

        private final Settings settings;

        public Listener(Settings settings) {
            this.settings = settings;
        }

        public Settings getSettings() {
            return settings;
        }
    }

    /** The idle time and keepalive of the session, set from its request and its listener. */
    public static class Limits {
        private volatile long idleMillis;
        private volatile long keepaliveMillis;
        private volatile boolean polling;

        /**
         * Sets the polling parameters: the idle time asked for, bounded by the listener's longest
         * one, and the keepalive asked for or else the listener's.
         */
        public void apply(SessionOptions options, Listener listener, boolean rebind, RequestState state) {
            Listener.Settings settings = listener.getSettings();
            long idle = options.getIdleMillis() != null ? options.getIdleMillis() : settings.maxIdleMillis;
            if (settings.maxIdleMillis > 0 && (idle <= 0 || idle > settings.maxIdleMillis)) {
                idle = settings.maxIdleMillis;
            }
            idleMillis = idle;
            keepaliveMillis = options.getKeepaliveMillis() != null ? options.getKeepaliveMillis()
                    : settings.defaultKeepaliveMillis;
            polling = options.isPolling();
            if (state.getBinding() != null) {
                state.getBinding().stream.setPollingMode(polling);
            }
        }

        /** The idle time of the session (ms). */
        public long getBandwidth() {
            return idleMillis;
        }

        public long getKeepalive() {
            return keepaliveMillis;
        }

        public boolean isPolling() {
            return polling;
        }
    }

    public final Transport transport;
    public final Listener listener;
    public final RequestState requestState;
    public final Limits limits = new Limits();
    private final RequestLog log;

    public CallGuard(Transport transport, Listener listener, RequestState requestState, RequestLog log) {
        this.transport = transport;
        this.listener = listener;
        this.requestState = requestState;
        this.log = log;
    }

    public RequestLog getLogger() {
        return log;
    }
}
