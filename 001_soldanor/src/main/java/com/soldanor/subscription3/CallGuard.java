package com.soldanor.subscription3;

import com.soldanor.core.Parameters;
import com.soldanor.core.io.Transport;
import com.soldanor.engine.binding.BindingInfo;
import com.soldanor.m.request.SessionOptions;
import com.soldanor.protocol.CreateRequest;
import com.soldanor.protocol.RebindRequest;
import com.soldanor.http.session.HttpResponse;
import com.soldanor.server.ClientInfo;
import com.soldanor.server.modes.ProtocolMode;
import com.soldanor.session.ResponsePolicy;
import com.soldanor.util.Attributes;
import com.soldanor.util.log.RequestLog;

import java.nio.charset.StandardCharsets;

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
            /** Whether a new session must state its capabilities. */
            public final boolean strict;
            private final ResponsePolicy policy;
            private final ResponsePolicy bindPolicy;

            public Settings(Attributes attributes, long maxIdleMillis, long defaultKeepaliveMillis) {
                this(attributes, maxIdleMillis, defaultKeepaliveMillis, false, null, null);
            }

            public Settings(Attributes attributes, long maxIdleMillis, long defaultKeepaliveMillis, boolean strict,
                    ResponsePolicy policy, ResponsePolicy bindPolicy) {
                this.attributes = attributes != null ? attributes : new Attributes();
                this.maxIdleMillis = maxIdleMillis;
                this.defaultKeepaliveMillis = defaultKeepaliveMillis;
                this.strict = strict;
                this.policy = policy != null ? policy : new ResponsePolicy(null);
                this.bindPolicy = bindPolicy != null ? bindPolicy : this.policy;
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

        /** The policy of the answers to session requests. */
        public ResponsePolicy getPolicy() {
            return settings.policy;
        }

        /** The policy of the answers that bind a session. */
        public ResponsePolicy getBindPolicy() {
            return settings.bindPolicy;
        }
    }

    /** The session request as it came: its parameters and the connection it came on. */
    public static class Message {
        private final Parameters parameters;
        private final Object channel;

        public Message(Parameters parameters, Object channel) {
            this.parameters = parameters;
            this.channel = channel;
        }

        public Parameters getParameters() {
            return parameters;
        }

        public Object getChannel() {
            return channel;
        }
    }

    /** Writes the answer of the request into its HTTP response. */
    public static class Responder {
        private final HttpResponse response;
        private volatile boolean committed;

        public Responder(HttpResponse response) {
            this.response = response;
        }

        /** Starts the answer: drops what was written, sets the protocol's content type and the policy's fields. */
        public void prepare(Message message, ResponsePolicy policy, ProtocolMode protocol) {
            response.reset();
            response.setContentType(protocol.getContentType(), StandardCharsets.UTF_8);
            for (java.util.Map.Entry<String, String> field : policy.getHeaders().asMap().entrySet()) {
                response.getHeaders().setHeader(field.getKey(), field.getValue());
            }
            committed = true;
        }

        public java.io.PrintWriter getWriter() {
            return response.getWriter();
        }

        public void close() {
            response.finish();
        }

        /** Whether an answer was started. */
        public boolean isCommitted() {
            return committed;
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
    public final Message message;
    public final Responder responder;
    public final ProtocolMode protocol;
    private final RequestLog log;

    public CallGuard(Transport transport, Listener listener, RequestState requestState, RequestLog log) {
        this(transport, listener, requestState, log, null, null, null);
    }

    public CallGuard(Transport transport, Listener listener, RequestState requestState, RequestLog log,
            Message message, Responder responder, ProtocolMode protocol) {
        this.transport = transport;
        this.listener = listener;
        this.requestState = requestState;
        this.log = log;
        this.message = message;
        this.responder = responder;
        this.protocol = protocol;
    }

    /** Whether the request is bound to a session. */
    public boolean isSessionActive() {
        return requestState.getBinding() != null;
    }

    public RequestLog getLogger() {
        return log;
    }
}
