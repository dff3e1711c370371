package com.soldanor.m.request;

import com.soldanor.control.ControlException;
import com.soldanor.control.Throughput;
import com.soldanor.core.Services;
import com.soldanor.core.errors.ConfigException;
import com.soldanor.core.errors.LifecycleException;
import com.soldanor.core.errors.StateException;
import com.soldanor.client.settings.IoStatus;
import com.soldanor.core.io.Transport;
import com.soldanor.engine.Cause;
import com.soldanor.engine.EngineException;
import com.soldanor.engine.RejectionException;
import com.soldanor.engine.binding.BindingInfo;
import com.soldanor.engine.request.ClientRequest;
import com.soldanor.engine.session.BindRequest;
import com.soldanor.engine.session.CloseReason;
import com.soldanor.engine.session.Reasons;
import com.soldanor.engine.session.SessionConnection;
import com.soldanor.engine.session.SessionHooks;
import com.soldanor.engine.session.SessionRecord;
import com.soldanor.init.Logger;
import com.soldanor.interfaces.metadata.ConflictingSessionException;
import com.soldanor.interfaces.metadata.CreditsException;
import com.soldanor.interfaces.metadata.NotificationException;
import com.soldanor.management.ServerStatus;
import com.soldanor.protocol.CreateRequest;
import com.soldanor.protocol.ErrorCode;
import com.soldanor.protocol.RebindRequest;
import com.soldanor.protocol.RequestParameters;
import com.soldanor.protocol.errors.BadRequestException;
import com.soldanor.protocol.errors.ProtocolException;
import com.soldanor.protocol.errors.RequestDeniedException;
import com.soldanor.server.AttributeReader;
import com.soldanor.subscription3.CallGuard;
import com.soldanor.server.ClientInfo;
import com.soldanor.server.errors.RebindException;
import com.soldanor.util.Attributes;
import com.soldanor.util.FormatException;
import com.soldanor.util.Measurement;
import com.soldanor.util.Measurements;
import com.soldanor.util.Rate;
import com.soldanor.util.ServerException;
import com.soldanor.util.log.RequestLog;

import java.util.HashMap;
import java.util.Map;

public class SessionBinder {
    private Session session;
    private SessionConnection connection;
    private static final Logger log;
    private static final ServerContext context;
    private static final String[] stringTable;
    private static final String[] stringCache;

    static {
        // Unpacks the encoded string table read by decode()
        String[] table = new String[29];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char partLength = '\f';
        int position = -1;
        int key = 67;
        boolean lastBlob = false;
        while (true) {
            if (blobLength == 0) break;
            position++;
            char[] chars = blob.substring(position, position + partLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 47;
                        break;
                    case 1:
                        mask = 42;
                        break;
                    case 2:
                        mask = 94;
                        break;
                    case 3:
                        mask = 7;
                        break;
                    case 4:
                        mask = 107;
                        break;
                    case 5:
                        mask = 58;
                        break;
                    default:
                        mask = 108;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            table[count++] = new String(chars).intern();
            position += partLength;
            if (position < blobLength) {
                partLength = blob.charAt(position);
            } else if (!lastBlob) {
                blob = "";
                blobLength = "".length();
                partLength = '\u000e';
                position = -1;
                key = 47;
                lastBlob = true;
            } else {
                break;
            }
        }
        stringTable = table;
        stringCache = new String[29];
        log = Logger.getLogger(decode(-6366, -6798));
        context = Services.get(ServerContext.class);
        SessionHooks.register(new SessionHook());
    }

    public SessionConnection getConnection() {
        return connection;
    }

    public Session openSession(String sessionId, RebindRequest request, CallGuard callGuard, SessionOptions options)
            throws EngineException, RebindException, RequestException {
        SessionRecord record;
        try {
            record = context.sessions.lookup(sessionId, callGuard.transport, callGuard.getLogger());
            assert record != null;
            record.activate();
            callGuard.requestState.attachSessionInfo(record.getInfo());
            callGuard.requestState.attachRequest(request);
        } catch (RebindException e) {
            CloseReason reason = Reasons.GENERIC.toReason();
            context.sessions.close(sessionId, reason);
            throw e;
        } catch (EngineException e) {
            BindingInfo binding = e.getBindingInfo();
            if (binding != null) {
                callGuard.requestState.attachBinding(binding);
            }
            throw e;
        }
        callGuard.limits.apply(options, callGuard.listener, true, callGuard.requestState);
        SessionConnection newConnection = record.getConnection();
        if (newConnection != null) {
            connection = newConnection;
        }
        Attributes attributes = callGuard.listener.getSettings().getAttributes();
        if (record.getInfo().needsNotification()) {
            request.getTarget().signal();
        }
        long bandwidth = callGuard.limits.getBandwidth();
        long throughput = Throughput.compute(callGuard.listener, callGuard.transport.getRemote(), callGuard.limits);
        session = new Session(record, callGuard.requestState, callGuard.transport.getClient(), request, false, options,
                Rate.of(bandwidth), throughput, attributes);
        return session;
    }

    public void renewSession(Long timeout, boolean force) throws EngineException, ProtocolException {
        String sessionId = session.getId();
        try {
            session.renew(timeout, force);
        } catch (ProtocolException e) {
            if (session.isGraceful()) {
                context.sessions.closeGracefully(sessionId, new CloseReason(e.getErrorCode()));
            } else {
                context.sessions.close(sessionId, new CloseReason(e.getErrorCode()));
            }
            throw e;
        } catch (EngineException e) {
            context.sessions.close(sessionId, e.getCloseReason());
            throw e;
        }
    }

    public Session bindSession(CreateRequest request, CallGuard callGuard, SessionOptions options)
            throws ProtocolException, RequestDeniedException, ServerException, BadRequestException, ConfigException,
            StateException, LifecycleException, RequestException {
        boolean unrestricted = !options.isRestricted();
        RequestParameters parameters = request.getParameters();
        ClientRequest clientRequest = parameters.getClientRequest();
        BindRequest bindRequest = new BindRequest(request, clientRequest, unrestricted, callGuard.getLogger());
        Map<String, String> info = new HashMap<>();
        Attributes localAttributes = callGuard.listener.getSettings().getAttributes();
        Attributes remoteAttributes = callGuard.transport.getRemote().getRemoteAttributes();
        info.put(decode(-6362, 32196), callGuard.transport.getRemote().getHost());
        info.put(decode(-6337, 10986), Integer.toString(callGuard.transport.getRemote().getPort()));
        info.put(decode(-6344, -17187), Attributes.format(localAttributes));
        info.put(decode(-6345, -5580), Attributes.format(remoteAttributes));
        info.put(decode(-6361, 25202), callGuard.transport.getClient().name);
        info.put(decode(-6352, -12207), callGuard.requestState.getClientInfo().clientName);
        info.put(decode(-6358, -13987), callGuard.requestState.getClientInfo().clientVersion);
        BindingInfo binding = callGuard.requestState.createBinding(request);
        SessionRecord record = new SessionRecord(clientRequest, bindRequest, binding);
        request.trace((Transport) null, decode(-6346, -29170));
        boolean registered = false;
        try {
            callGuard.limits.apply(options, callGuard.listener, false, callGuard.requestState);
            registerSession(record, request, callGuard.transport, info, callGuard.getLogger());
            registered = true;
        } catch (CreditsException e) {
            int clientErrorCode = e.getClientErrorCode();
            String clientErrorMsg = e.getClientErrorMsg();
            throw new RejectionException(parameters.getRequestId(), e.getMessage(), clientErrorCode, clientErrorMsg);
        } catch (NotificationException e) {
            callGuard.getLogger().warning(decode(-6364, 22537) + clientRequest.getName() + decode(-6342, -27400)
                    + e.getMessage());
            throw new ServerException(decode(-6347, 9095) + e.toString(), false);
        } finally {
            // A record that never got registered has no id yet and is discarded
            if (!registered) {
                assert record.getId() == null;
                record.release();
            } else {
                assert record.getId() != null;
            }
        }
        boolean completed = false;
        try {
            request.trace(callGuard.transport, decode(-6339, -19707));
            ClientInfo clientInfo = callGuard.requestState.getClientInfo();
            if (clientInfo.extraInfo != null) {
                String suffix = decode(-6338, -3069) + clientInfo.extraInfo + "";
                callGuard.getLogger().info(decode(-6357, -6415) + record.getId() + suffix);
            } else {
                callGuard.getLogger().info(decode(-6365, -6807) + record.getId());
            }
            long bandwidth = callGuard.limits.getBandwidth();
            long throughput = Throughput.compute(callGuard.listener, callGuard.transport.getRemote(), callGuard.limits);
            session = new Session(record, callGuard.requestState, callGuard.transport.getClient(), request, true,
                    options, Rate.of(bandwidth), throughput, localAttributes);
            try {
                session.renew(null, false);
            } catch (EngineException e) {
                callGuard.getLogger().warning(decode(-6367, -3668) + e.getSessionId());
                throw new ServerException(decode(-6350, 20572) + e.getSessionId(), false);
            }
            record.getTrace().record(decode(-6355, -28767));
            int timeoutSeconds = record.getPolicy().getTimeoutSeconds(clientRequest.getGroup(), record.getId());
            long timeoutMillis;
            if (timeoutSeconds <= 0) {
                timeoutMillis = Long.MAX_VALUE;
            } else {
                timeoutMillis = timeoutSeconds * 1000L;
            }
            request.trace((Transport) null, decode(-6348, 9718));
            long delay = Math.min(context.maxTimeout, timeoutMillis);
            assert delay > 0L;
            if (delay != Long.MAX_VALUE) {
                String sessionId = record.getId();
                context.timer.schedule(new ExpiryTask(this, sessionId), delay);
            }
            completed = true;
        } finally {
            if (!completed) {
                context.sessions.terminate(record.getId(), Reasons.BIND_FAILED.toReason(), false, false);
            }
        }
        return session;
    }

    private void registerSession(SessionRecord record, CreateRequest request, Transport transport,
            Map<String, String> info, RequestLog requestLog) throws CreditsException, NotificationException,
            ProtocolException, BadRequestException, ConfigException, StateException, LifecycleException {
        Attributes previous = request.getPreviousSession();
        boolean replaced = false;
        if (previous != null) {
            Measurement measurement = Measurements.start(Measurements.CLOCK.now(), decode(-6343, 7627));
            try {
                String previousId = AttributeReader.read(previous, decode(-6340, -8951));
                replaced = context.sessions.terminate(previousId, Reasons.REPLACED.toReason(), true, false);
            } catch (FormatException e) {
                throw new BadRequestException(decode(-6349, 14089) + e.getMessage());
            } finally {
                measurement.stop();
            }
        }
        if (!replaced) {
            checkSessionLimit();
        }
        Map properties = request.getParameters().getProperties();
        try {
            HashMap extended = new HashMap<>(info);
            extended.put(decode(-6351, 26277), properties);
            context.sessions.add(record, transport, extended, requestLog);
        } catch (ConflictingSessionException e) {
            Measurement measurement = Measurements.start(Measurements.CLOCK.now(), decode(-6341, 22031));
            try {
                context.sessions.kill(e.getConflictingSessionID(), Reasons.CONFLICT.toReason(), false);
            } finally {
                measurement.stop();
            }
            HashMap extended = new HashMap<>(info);
            extended.put(decode(-6360, 13956), properties);
            context.sessions.add(record, transport, extended, requestLog);
        }
    }

    public static void checkSessionLimit() throws ProtocolException {
        int maxSessions = context.config.getMaxSessions();
        if (maxSessions > 0) {
            int currentSessions = ServerStatus.getInstance().getCurrentSessions();
            if (currentSessions >= maxSessions) {
                log.warn(decode(-6363, -31167) + maxSessions + decode(-6368, 22350));
                throw new ProtocolException(maxSessions + decode(-6359, 9723), ErrorCode.SERVER_FULL.create());
            }
        }
    }

    public static void closeSession(Session session, boolean useCause, IoStatus status, boolean clientRequested,
            boolean releaseNow) throws ControlException {
        String sessionId = session.getId();
        boolean creating = session.isCreating();
        boolean pollingMode = session.getBinding().stream.isPollingMode();
        if (useCause) {
            assert status == null;
            long progress = session.getBinding().stream.getProgress();
            Cause cause = session.getCause();
            if (cause == Cause.POLL && creating) {
                cause = Cause.CREATE;
            }
            if (cause == Cause.LENGTH && pollingMode) {
                cause = Cause.POLL;
            }
            CloseReason reason;
            if (cause != null) {
                reason = Reasons.forCause(cause).toReason();
            } else {
                reason = Reasons.UNSPECIFIED.toReason();
            }
            context.sessions.closeAt(sessionId, progress, reason);
        } else {
            if (session.getIoStatus() != null) {
                status = session.getIoStatus();
            }
            CloseReason reason;
            if (status != null) {
                ErrorCode code;
                if (status.isTimeout()) {
                    code = ErrorCode.TIMEOUT.withDetail(status.status, status.text);
                } else if (status.isReset()) {
                    code = ErrorCode.RESET.withDetail(status.status, status.text);
                } else if (status.isRefused()) {
                    code = ErrorCode.REFUSED.withDetail(status.status, status.text);
                } else {
                    code = ErrorCode.CLOSED.withDetail(status.status, status.text);
                }
                reason = new CloseReason(code);
            } else {
                assert !clientRequested;
                reason = Reasons.GENERIC.toReason();
            }
            boolean graceful = reason.detail.code == ErrorCode.CLOSED;
            if (creating) {
                if (!clientRequested) {
                    graceful = false;
                } else if (pollingMode) {
                    graceful = false;
                }
            }
            if (graceful && session.isGraceful()) {
                context.sessions.closeGracefully(sessionId, reason);
            } else {
                context.sessions.close(sessionId, reason);
            }
        }
        session.end(releaseNow);
    }

    public long getSessionValue(String sessionId, int index) {
        return context.sessions.getCounter(sessionId, index);
    }

    static ServerContext getContext() {
        return context;
    }

    private static String decode(int id, int key) {
        int index = (id ^ 0xffffe731) & 0xffff;
        if (stringTable[index] == null) return "";
        if (stringCache[index] == null) {
            char[] chars = stringTable[index].toCharArray();
            int seed;
            switch (chars[0] & 0xff) {
                case 0:
                    seed = 114;
                    break;
                case 1:
                    seed = 54;
                    break;
                case 2:
                    seed = 39;
                    break;
                case 3:
                    seed = 65;
                    break;
                case 4:
                    seed = 7;
                    break;
                case 5:
                    seed = 121;
                    break;
                case 6:
                    seed = 112;
                    break;
                case 7:
                    seed = 217;
                    break;
                case 8:
                    seed = 56;
                    break;
                case 9:
                    seed = 38;
                    break;
                case 10:
                    seed = 162;
                    break;
                case 11:
                    seed = 195;
                    break;
                case 12:
                    seed = 191;
                    break;
                case 13:
                    seed = 244;
                    break;
                case 14:
                    seed = 135;
                    break;
                case 15:
                    seed = 120;
                    break;
                case 16:
                    seed = 104;
                    break;
                case 17:
                    seed = 10;
                    break;
                case 18:
                    seed = 224;
                    break;
                case 19:
                    seed = 141;
                    break;
                case 20:
                    seed = 115;
                    break;
                case 21:
                    seed = 20;
                    break;
                case 22:
                    seed = 252;
                    break;
                case 23:
                    seed = 219;
                    break;
                case 24:
                    seed = 210;
                    break;
                case 25:
                    seed = 24;
                    break;
                case 26:
                    seed = 79;
                    break;
                case 27:
                    seed = 161;
                    break;
                case 28:
                    seed = 113;
                    break;
                case 29:
                    seed = 101;
                    break;
                case 30:
                    seed = 240;
                    break;
                case 31:
                    seed = 190;
                    break;
                case 32:
                    seed = 45;
                    break;
                case 33:
                    seed = 8;
                    break;
                case 34:
                    seed = 213;
                    break;
                case 35:
                    seed = 3;
                    break;
                case 36:
                    seed = 152;
                    break;
                case 37:
                    seed = 16;
                    break;
                case 38:
                    seed = 31;
                    break;
                case 39:
                    seed = 155;
                    break;
                case 40:
                    seed = 223;
                    break;
                case 41:
                    seed = 197;
                    break;
                case 42:
                    seed = 130;
                    break;
                case 43:
                    seed = 173;
                    break;
                case 44:
                    seed = 59;
                    break;
                case 45:
                    seed = 52;
                    break;
                case 46:
                    seed = 116;
                    break;
                case 47:
                    seed = 117;
                    break;
                case 48:
                    seed = 64;
                    break;
                case 49:
                    seed = 187;
                    break;
                case 50:
                    seed = 234;
                    break;
                case 51:
                    seed = 246;
                    break;
                case 52:
                    seed = 78;
                    break;
                case 53:
                    seed = 163;
                    break;
                case 54:
                    seed = 44;
                    break;
                case 55:
                    seed = 147;
                    break;
                case 56:
                    seed = 209;
                    break;
                case 57:
                    seed = 55;
                    break;
                case 58:
                    seed = 23;
                    break;
                case 59:
                    seed = 76;
                    break;
                case 60:
                    seed = 35;
                    break;
                case 61:
                    seed = 63;
                    break;
                case 62:
                    seed = 181;
                    break;
                case 63:
                    seed = 36;
                    break;
                case 64:
                    seed = 90;
                    break;
                case 65:
                    seed = 174;
                    break;
                case 66:
                    seed = 212;
                    break;
                case 67:
                    seed = 129;
                    break;
                case 68:
                    seed = 86;
                    break;
                case 69:
                    seed = 1;
                    break;
                case 70:
                    seed = 229;
                    break;
                case 71:
                    seed = 81;
                    break;
                case 72:
                    seed = 160;
                    break;
                case 73:
                    seed = 201;
                    break;
                case 74:
                    seed = 249;
                    break;
                case 75:
                    seed = 40;
                    break;
                case 76:
                    seed = 179;
                    break;
                case 77:
                    seed = 74;
                    break;
                case 78:
                    seed = 69;
                    break;
                case 79:
                    seed = 237;
                    break;
                case 80:
                    seed = 196;
                    break;
                case 81:
                    seed = 133;
                    break;
                case 82:
                    seed = 153;
                    break;
                case 83:
                    seed = 143;
                    break;
                case 84:
                    seed = 186;
                    break;
                case 85:
                    seed = 227;
                    break;
                case 86:
                    seed = 232;
                    break;
                case 87:
                    seed = 126;
                    break;
                case 88:
                    seed = 137;
                    break;
                case 89:
                    seed = 25;
                    break;
                case 90:
                    seed = 215;
                    break;
                case 91:
                    seed = 75;
                    break;
                case 92:
                    seed = 168;
                    break;
                case 93:
                    seed = 144;
                    break;
                case 94:
                    seed = 110;
                    break;
                case 95:
                    seed = 253;
                    break;
                case 96:
                    seed = 228;
                    break;
                case 97:
                    seed = 83;
                    break;
                case 98:
                    seed = 106;
                    break;
                case 99:
                    seed = 89;
                    break;
                case 100:
                    seed = 239;
                    break;
                case 101:
                    seed = 182;
                    break;
                case 102:
                    seed = 19;
                    break;
                case 103:
                    seed = 9;
                    break;
                case 104:
                    seed = 166;
                    break;
                case 105:
                    seed = 87;
                    break;
                case 106:
                    seed = 111;
                    break;
                case 107:
                    seed = 188;
                    break;
                case 108:
                    seed = 167;
                    break;
                case 109:
                    seed = 245;
                    break;
                case 110:
                    seed = 149;
                    break;
                case 111:
                    seed = 148;
                    break;
                case 112:
                    seed = 202;
                    break;
                case 113:
                    seed = 142;
                    break;
                case 114:
                    seed = 203;
                    break;
                case 115:
                    seed = 134;
                    break;
                case 116:
                    seed = 236;
                    break;
                case 117:
                    seed = 169;
                    break;
                case 118:
                    seed = 207;
                    break;
                case 119:
                    seed = 99;
                    break;
                case 120:
                    seed = 247;
                    break;
                case 121:
                    seed = 51;
                    break;
                case 122:
                    seed = 145;
                    break;
                case 123:
                    seed = 221;
                    break;
                case 124:
                    seed = 241;
                    break;
                case 125:
                    seed = 17;
                    break;
                case 126:
                    seed = 82;
                    break;
                case 127:
                    seed = 146;
                    break;
                case 128:
                    seed = 80;
                    break;
                case 129:
                    seed = 95;
                    break;
                case 130:
                    seed = 46;
                    break;
                case 131:
                    seed = 96;
                    break;
                case 132:
                    seed = 60;
                    break;
                case 133:
                    seed = 159;
                    break;
                case 134:
                    seed = 4;
                    break;
                case 135:
                    seed = 165;
                    break;
                case 136:
                    seed = 171;
                    break;
                case 137:
                    seed = 107;
                    break;
                case 138:
                    seed = 84;
                    break;
                case 139:
                    seed = 73;
                    break;
                case 140:
                    seed = 71;
                    break;
                case 141:
                    seed = 139;
                    break;
                case 142:
                    seed = 177;
                    break;
                case 143:
                    seed = 216;
                    break;
                case 144:
                    seed = 214;
                    break;
                case 145:
                    seed = 27;
                    break;
                case 146:
                    seed = 185;
                    break;
                case 147:
                    seed = 47;
                    break;
                case 148:
                    seed = 11;
                    break;
                case 149:
                    seed = 251;
                    break;
                case 150:
                    seed = 48;
                    break;
                case 151:
                    seed = 226;
                    break;
                case 152:
                    seed = 175;
                    break;
                case 153:
                    seed = 242;
                    break;
                case 154:
                    seed = 194;
                    break;
                case 155:
                    seed = 128;
                    break;
                case 156:
                    seed = 180;
                    break;
                case 157:
                    seed = 41;
                    break;
                case 158:
                    seed = 189;
                    break;
                case 159:
                    seed = 205;
                    break;
                case 160:
                    seed = 15;
                    break;
                case 161:
                    seed = 32;
                    break;
                case 162:
                    seed = 230;
                    break;
                case 163:
                    seed = 131;
                    break;
                case 164:
                    seed = 91;
                    break;
                case 165:
                    seed = 66;
                    break;
                case 166:
                    seed = 102;
                    break;
                case 167:
                    seed = 211;
                    break;
                case 168:
                    seed = 18;
                    break;
                case 169:
                    seed = 22;
                    break;
                case 170:
                    seed = 103;
                    break;
                case 171:
                    seed = 151;
                    break;
                case 172:
                    seed = 43;
                    break;
                case 173:
                    seed = 49;
                    break;
                case 174:
                    seed = 124;
                    break;
                case 175:
                    seed = 0;
                    break;
                case 176:
                    seed = 204;
                    break;
                case 177:
                    seed = 123;
                    break;
                case 178:
                    seed = 198;
                    break;
                case 179:
                    seed = 200;
                    break;
                case 180:
                    seed = 222;
                    break;
                case 181:
                    seed = 53;
                    break;
                case 182:
                    seed = 94;
                    break;
                case 183:
                    seed = 88;
                    break;
                case 184:
                    seed = 37;
                    break;
                case 185:
                    seed = 67;
                    break;
                case 186:
                    seed = 132;
                    break;
                case 187:
                    seed = 33;
                    break;
                case 188:
                    seed = 92;
                    break;
                case 189:
                    seed = 225;
                    break;
                case 190:
                    seed = 254;
                    break;
                case 191:
                    seed = 238;
                    break;
                case 192:
                    seed = 29;
                    break;
                case 193:
                    seed = 208;
                    break;
                case 194:
                    seed = 138;
                    break;
                case 195:
                    seed = 157;
                    break;
                case 196:
                    seed = 176;
                    break;
                case 197:
                    seed = 98;
                    break;
                case 198:
                    seed = 250;
                    break;
                case 199:
                    seed = 119;
                    break;
                case 200:
                    seed = 193;
                    break;
                case 201:
                    seed = 62;
                    break;
                case 202:
                    seed = 68;
                    break;
                case 203:
                    seed = 34;
                    break;
                case 204:
                    seed = 26;
                    break;
                case 205:
                    seed = 172;
                    break;
                case 206:
                    seed = 192;
                    break;
                case 207:
                    seed = 125;
                    break;
                case 208:
                    seed = 206;
                    break;
                case 209:
                    seed = 154;
                    break;
                case 210:
                    seed = 30;
                    break;
                case 211:
                    seed = 105;
                    break;
                case 212:
                    seed = 97;
                    break;
                case 213:
                    seed = 164;
                    break;
                case 214:
                    seed = 178;
                    break;
                case 215:
                    seed = 42;
                    break;
                case 216:
                    seed = 184;
                    break;
                case 217:
                    seed = 183;
                    break;
                case 218:
                    seed = 109;
                    break;
                case 219:
                    seed = 199;
                    break;
                case 220:
                    seed = 70;
                    break;
                case 221:
                    seed = 100;
                    break;
                case 222:
                    seed = 13;
                    break;
                case 223:
                    seed = 248;
                    break;
                case 224:
                    seed = 21;
                    break;
                case 225:
                    seed = 14;
                    break;
                case 226:
                    seed = 12;
                    break;
                case 227:
                    seed = 158;
                    break;
                case 228:
                    seed = 6;
                    break;
                case 229:
                    seed = 243;
                    break;
                case 230:
                    seed = 58;
                    break;
                case 231:
                    seed = 28;
                    break;
                case 232:
                    seed = 150;
                    break;
                case 233:
                    seed = 170;
                    break;
                case 234:
                    seed = 5;
                    break;
                case 235:
                    seed = 140;
                    break;
                case 236:
                    seed = 218;
                    break;
                case 237:
                    seed = 118;
                    break;
                case 238:
                    seed = 122;
                    break;
                case 239:
                    seed = 127;
                    break;
                case 240:
                    seed = 220;
                    break;
                case 241:
                    seed = 231;
                    break;
                case 242:
                    seed = 61;
                    break;
                case 243:
                    seed = 77;
                    break;
                case 244:
                    seed = 93;
                    break;
                case 245:
                    seed = 108;
                    break;
                case 246:
                    seed = 233;
                    break;
                case 247:
                    seed = 57;
                    break;
                case 248:
                    seed = 235;
                    break;
                case 249:
                    seed = 72;
                    break;
                case 250:
                    seed = 2;
                    break;
                case 251:
                    seed = 156;
                    break;
                case 252:
                    seed = 50;
                    break;
                case 253:
                    seed = 255;
                    break;
                case 254:
                    seed = 85;
                    break;
                default:
                    seed = 136;
                    break;
            }
            int low = (key & 0xff) - seed;
            if (low < 0) {
                low += 256;
            }
            int high = ((key & 0xffff) >>> 8) - seed;
            if (high < 0) {
                high += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ low);
                    low = ((low >>> 3 | low << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ high);
                    high = ((high >>> 3 | high << 5) ^ chars[i]) & 0xff;
                }
            }
            stringCache[index] = new String(chars).intern();
        }
        return stringCache[index];
    }
}
