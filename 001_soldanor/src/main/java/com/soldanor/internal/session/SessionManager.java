package com.soldanor.internal.session;

import com.soldanor.base.PollTimeouts;
import com.soldanor.base.SessionCloseException;
import com.soldanor.common.DecodingException;
import com.soldanor.common.InternalException;
import com.soldanor.common.NumericUtils;
import com.soldanor.common.RawString;
import com.soldanor.common.TraceScope;
import com.soldanor.common.Tracing;
import com.soldanor.common.log.SessionLogger;
import com.soldanor.core.Services;
import com.soldanor.listener.CloseReason;
import com.soldanor.core.connection.ConnectionInfo;
import com.soldanor.map.AbstractResponseBase;
import com.soldanor.core.errors.ConstraintException;
import com.soldanor.core.errors.ResourceException;
import com.soldanor.engine.CloseDirection;
import com.soldanor.engine.CreditsRefusedException;
import com.soldanor.engine.RequestException;
import com.soldanor.session.client.ClientContext;
import com.soldanor.session.client.StatusFilters;
import com.soldanor.h.subscription.Notification;
import com.soldanor.scheduling.Globals;
import com.soldanor.engine.sessions.Hooks;
import com.soldanor.engine.sessions.ServerSession;
import com.soldanor.engine.sessions.SessionResult;
import com.soldanor.engine.sessions.StatusFilter;
import com.soldanor.init.Logger;
import com.soldanor.interfaces.metadata.ConflictingSessionException;
import com.soldanor.interfaces.metadata.CreditsException;
import com.soldanor.interfaces.metadata.NotificationException;
import com.soldanor.message.ArrayHelper;
import com.soldanor.internal.Charsets;
import com.soldanor.session.listener.SessionBase;
import com.soldanor.session.listener.SessionException;
import com.soldanor.metrics.MBeanLocator;
import com.soldanor.requests.BindRequest;
import com.soldanor.requests.CloseCause;
import com.soldanor.requests.CreateRequest;
import com.soldanor.requests.RequestInfo;
import com.soldanor.requests.errors.InvalidRequestException;
import com.soldanor.requests.errors.RequestRefusedException;
import com.soldanor.requests.errors.SubscriptionException2;

import java.util.HashMap;
import java.util.Map;

public class SessionManager {

    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    private static final Logger logger;

    private static final SessionRegistry registry;

    static {
        String[] strings = new String[31];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u000b';
        int position = -1;
        parts:
        while (true) {
            int key = 52;
            position++;
            String part = packed.substring(position, position + partLength);
            int mode = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int i = 0;
                do {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 84;
                            break;
                        case 1:
                            mask = 60;
                            break;
                        case 2:
                            mask = 93;
                            break;
                        case 3:
                            mask = 47;
                            break;
                        case 4:
                            mask = 22;
                            break;
                        case 5:
                            mask = 92;
                            break;
                        default:
                            mask = 69;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                    i++;
                } while (i < chars.length);
                String decoded = new String(chars).intern();
                switch (mode) {
                    case 0:
                        strings[count++] = decoded;
                        if ((position += partLength) < packedLength) {
                            partLength = packed.charAt(position);
                            break;
                        }
                        break parts;
                    default:
                        strings[count++] = decoded;
                        if ((position += partLength) < packedLength) {
                            partLength = packed.charAt(position);
                            continue parts;
                        }
                        packed = "";
                        packedLength = packed.length();
                        partLength = '\u0013';
                        position = -1;
                        break;
                }
                key = 120;
                position++;
                part = packed.substring(position, position + partLength);
                mode = 0;
            }
        }
        encodedStrings = strings;
        decodedStrings = new String[31];
        logger = Logger.getLogger(decryptString(-15616, 14335));
        registry = Services.lookup(SessionRegistry.class);
        Hooks.install(new SessionHook());
    }

    private SessionController session;
    private SessionResult lastResult;

    public SessionResult getLastResult() {
        return lastResult;
    }

    public SessionController openSession(String sessionID, BindRequest request, ArrayHelper arrayHelper, ClientAgent agent)
        throws RequestException, SessionException, SessionFailureException {

        BaseSubscriptionSession.getCachedNames();

        ServerSession sessionSession;

        // Attempts to retrieve the session
        try {
            sessionSession = registry.sessions.lookup(sessionID, arrayHelper.connection, arrayHelper.getLogger());
            assert sessionSession != null;

            sessionSession.activate();
            arrayHelper.context.setClientContext(sessionSession.getClientContext());
            arrayHelper.context.bind(request);

        } catch (SessionException ex) {
            StatusFilter filter = StatusFilters.TERMINATED.create();
            registry.sessions.close(sessionID, filter);
            throw ex;
        } catch (RequestException e) {
            ClientContext context = e.getClientContext();
            if (context != null) {
                arrayHelper.context.setClientContext(context);
            }
            throw e;
        }

        // Sets the polling parameters
        arrayHelper.polling.configure(agent, arrayHelper.options, true, arrayHelper.context);

        SessionResult result = sessionSession.getResult();
        if (result != null) {
            lastResult = result;
        }

        RawString socketTimeout = arrayHelper.options.getRetry().getTimeout();

        if (sessionSession.getClientContext().isShared()) {
            request.getScope().release();
        }

        long invalidTimeout = arrayHelper.polling.getInvalidTimeout();
        long pollTimeout = PollTimeouts.compute(arrayHelper.options, arrayHelper.connection.getTransport(), arrayHelper.polling);

        SessionController controller = new SessionController(
            sessionSession,
            arrayHelper.context,
            arrayHelper.connection.getPeer(),
            request,
                false,
                agent,
            NumericUtils.fromMillis(invalidTimeout),
            pollTimeout,
            socketTimeout);

        session = controller;

        return controller;
    }

    public void resume(Long keepalive, boolean reverseHeartBeat)
            throws RequestException, RequestRefusedException {

        BaseSubscriptionSession.getCachedNames();

        String sessionId = session.getSessionId();

        try {
            session.sendControl(keepalive, reverseHeartBeat);

        } catch (RequestRefusedException e) {
            if (session.isStreaming()) {
                StatusFilter statusFilter = new StatusFilter(e.getCloseCause());
                registry.sessions.closeAndNotify(sessionId, statusFilter);
            } else {
                StatusFilter statusFilter = new StatusFilter(e.getCloseCause());
                registry.sessions.close(sessionId, statusFilter);
            }
            throw e;

        } catch (RequestException e) {
            registry.sessions.close(sessionId, e.getStatusFilter());
            throw e;
        }
    }

    public SessionController createSession(
            CreateRequest request,
            ArrayHelper arrayHelper,
            ClientAgent agent)

            throws RequestRefusedException, InvalidRequestException, InternalException,
            SubscriptionException2, ConstraintException, AbstractResponseBase, ResourceException, SessionFailureException {

        BaseSubscriptionSession.getCachedNames();

        boolean doRecovery = ! agent.isReconnection();

        RequestInfo requestInfo = request.getInfo();
        Notification analyze = requestInfo.getNotification();
        Globals globals = new Globals(request, analyze, doRecovery, arrayHelper.getLogger());

        Map<String, String> gaugeClientInfo = new HashMap<String, String>();

        RawString contentLength = arrayHelper.options.getRetry().getTimeout();
        RawString pollingLength = arrayHelper.connection.getTransport().getTimeout();

        gaugeClientInfo.put(decryptString(-15595, 7959), arrayHelper.connection.getTransport().getDescription());
        gaugeClientInfo.put(decryptString(-15607, 21868), Integer.toString(arrayHelper.connection.getTransport().getSize()));
        gaugeClientInfo.put(decryptString(-15585, 23786), RawString.toText(contentLength));
        gaugeClientInfo.put(decryptString(-15588, -25143), RawString.toText(pollingLength));

        gaugeClientInfo.put(decryptString(-15611, 4230), arrayHelper.connection.getPeer().address);
        gaugeClientInfo.put(decryptString(-15601, -12616), arrayHelper.context.getInfo().label);
        gaugeClientInfo.put(decryptString(-15599, -11230), RawString.toText(arrayHelper.context.getInfo().getKind()));

        SessionBase _info = arrayHelper.context.createBase(request);
        ServerSession fstSession = new ServerSession(analyze, globals, _info);

        request.mark((ConnectionInfo) null, decryptString(-15602, -29085));

        boolean done = false;
        try {
            // Sets the polling parameters
            arrayHelper.polling.configure(agent, arrayHelper.options, false, arrayHelper.context);
            attachSession(fstSession, request, arrayHelper.connection, gaugeClientInfo, arrayHelper.getLogger());
            done = true;

        } catch (CreditsException e) {
            int clientErrorCode = e.getClientErrorCode();
            String clientErrorMsg = e.getClientErrorMsg();
            throw new CreditsRefusedException(requestInfo.getRequestId(), e.getMessage(), clientErrorCode, clientErrorMsg);
        } catch (NotificationException e) {
            arrayHelper.getLogger().warn(
                decryptString(-15591, 8026)
                    + analyze.getDescription() + decryptString(-15614, -24944) + e.getMessage());
            throw new InternalException(decryptString(-15613, -18413) + e.toString(), false);
        } finally {
            if (!done) {
                assert fstSession.getId() == null;
                fstSession.discard();
            } else {
                assert fstSession.getId() != null;
            }
        }

        boolean registered = false;
        try {
            request.mark(arrayHelper.connection, decryptString(-15608, 8748));
            RawString details = arrayHelper.context.getInfo().getDetails();
            if (details != null) {
                String protocol = decryptString(-15597, -28572) + RawString.toLogText(details) + "";
                arrayHelper.getLogger().info(decryptString(-15609, -3149) + fstSession.getId() + protocol);
            } else {
                arrayHelper.getLogger().info(decryptString(-15605, -6493) + fstSession.getId());
            }

            long invalidTimeout = arrayHelper.polling.getInvalidTimeout();
            long pollTimeout = PollTimeouts.compute(arrayHelper.options, arrayHelper.connection.getTransport(), arrayHelper.polling);

            session = new SessionController(
                    fstSession,
                    arrayHelper.context,
                    arrayHelper.connection.getPeer(),
                    request,
                    true,
                    agent,
                    NumericUtils.fromMillis(invalidTimeout),
                    pollTimeout,
                    contentLength);

            try {
                session.sendControl(null, false);
            } catch (RequestException e) {
                arrayHelper.getLogger().warn(decryptString(-15586, -16554) + e.getReason());
                throw new InternalException(decryptString(-15606, -5393) + e.getReason(), false);
            }

            fstSession.getLog().info(decryptString(-15598, -14880));
            if (analyze.getUser() != null) {
                arrayHelper.getLogger().info(decryptString(-15610, 4916) + fstSession.getId() + decryptString(-15589, -14031) + analyze.getUser());
            }

            int gaugeRemote = fstSession.getMetadataProvider().getSessionTimeToLive(analyze.getUser(), fstSession.getId());
            // a non-positive time to live means the session never expires
            long timeToLive;
            if (gaugeRemote <= 0) {
                timeToLive = Long.MAX_VALUE;
            } else {
                timeToLive = gaugeRemote * 1000L;
            }

            request.mark((ConnectionInfo) null, decryptString(-15590, -25374));

            long delay = Math.min(registry.maxSessionLifetime, timeToLive);
            assert delay > 0L;

            if (delay != Long.MAX_VALUE) {
                String sessionId = fstSession.getId();
                registry.scheduler.schedule(new SessionExpiryTask(this, sessionId), delay);
            }
            registered = true;
        } finally {
            if (!registered) {
                registry.sessions.closeIfPresent(fstSession.getId(), StatusFilters.CREATION_FAILED.create(), false, false);
            }
        }

        return session;
    }

    public long getLease(String sessionId, int id) {
        return registry.sessions.lease(sessionId, id);
    }

    static SessionRegistry getRegistry() {
        return registry;
    }

    private void attachSession(
            ServerSession fstSession,
            CreateRequest protocolSession,
            ConnectionInfo clientContext,
            Map<String, String> gaugeClientInfo, SessionLogger margaxProvider)
        throws CreditsException, NotificationException, RequestRefusedException, SubscriptionException2, ConstraintException, AbstractResponseBase, ResourceException {

        RawString id = protocolSession.getRequestedId();
        boolean permited = false;
        if (id != null) {
            TraceScope timer = Tracing.start(Tracing.root.current(), decryptString(-15615, 18173));

            try {
                String toIndex = Charsets.decode(id, decryptString(-15596, -10275));
                // closing a session with the requested id exempts this one from the limit check
                permited = registry.sessions.closeIfPresent(toIndex, StatusFilters.REPLACED.create(), true, false);
            } catch (DecodingException unsupporTedEncodinGArraHelper) {
                throw new SubscriptionException2(decryptString(-15592, -29724) + unsupporTedEncodinGArraHelper.getMessage());
            } finally {
                timer.end();
            }
        }

        if (! permited) {
            checkSessionLimit();
        }

        RequestInfo conflacta = protocolSession.getInfo();
        Map protocola = conflacta.getProperties();

        try {
            HashMap vitalsWithModelInfo = new HashMap<>(gaugeClientInfo);
            vitalsWithModelInfo.put(decryptString(-15603, 28596), protocola);

            registry.sessions.register(fstSession, clientContext, vitalsWithModelInfo, margaxProvider);
        } catch (ConflictingSessionException conflictingSessionException) {
            TraceScope timer = Tracing.start(Tracing.root.current(), decryptString(-15594, -7056));

            try {
                registry.sessions.terminate(conflictingSessionException.getConflictingSessionID(), StatusFilters.CONFLICT.create(), false);
            } finally {
                timer.end();
            }

            HashMap vitalsWithModelInfo = new HashMap<>(gaugeClientInfo);
            vitalsWithModelInfo.put(decryptString(-15587, -6537), protocola);

            registry.sessions.register(fstSession, clientContext, vitalsWithModelInfo, margaxProvider);
        }
    }

    public static void checkSessionLimit() throws RequestRefusedException {

        int maximum = registry.limits.getMaxSessions();
        if (maximum > 0) {
            int current = MBeanLocator.getInstance().getCurrentSessions();
            if(current >= maximum) {
                logger.warn(decryptString(-15612, -7765) + maximum + decryptString(-15604, 18921));
                throw new RequestRefusedException(maximum + decryptString(-15593, -3678), CloseCause.SESSION_LIMIT.toCode());
             }
        }
    }

    public static void setSessionState(
        SessionController session,
        boolean closeAny,
            CloseReason closeReason,
        boolean idle,
        boolean cleanupCall) throws SessionCloseException {

        String sessionId = session.getSessionId();
        BaseSubscriptionSession.getCachedNames();

        boolean ready = session.isReady();
        boolean anonSession = session.getOutbound().state.isPending();

        if (closeAny) {
            assert closeReason == null;
            long delay = session.getOutbound().state.getPendingDelay();
            CloseDirection closeDirection = session.getCloseDirection();
            if (closeDirection == CloseDirection.POLL && ready) {
                closeDirection = CloseDirection.CREATE;
            }
            if (closeDirection == CloseDirection.LENGTH && anonSession) {
                closeDirection = CloseDirection.POLL;
            }

            StatusFilter loopStatusFilter;
            if (closeDirection != null) {
                loopStatusFilter = StatusFilters.forCause(closeDirection).create();
            }
            else {
                loopStatusFilter = StatusFilters.UNSPECIFIED.create();
            }
            registry.sessions.closeWithDelay(sessionId, delay, loopStatusFilter);

        } else {

            if (session.getDelivery() != null) {
                closeReason = session.getDelivery();
            }

            StatusFilter statusFilter;
            if (closeReason != null) {
                CloseCause cause;
                if (closeReason.isForced()) {
                    cause = CloseCause.FORCED.withDetails(closeReason.code, closeReason.message);
                }
                else if (closeReason.isExpired()) {
                    cause = CloseCause.EXPIRED.withDetails(closeReason.code, closeReason.message);
                }
                else if (closeReason.isRejected()) {
                    cause = CloseCause.REJECTED.withDetails(closeReason.code, closeReason.message);
                }
                else {
                    cause = CloseCause.NORMAL.withDetails(closeReason.code, closeReason.message);
                }
                statusFilter = new StatusFilter(cause);
            }
            else {
                assert !idle;
                statusFilter = StatusFilters.TERMINATED.create();
            }

            // only a normal close of a stream may be notified through the stream itself
            boolean removePager = statusFilter.status.kind == CloseCause.NORMAL;
            if (ready) {
                if (!idle) {
                    removePager = false;
                } else if (anonSession) {
                    removePager = false;
                }
            }

            if (removePager && session.isStreaming()) {
                registry.sessions.closeAndNotify(sessionId, statusFilter);
            } else {
                registry.sessions.close(sessionId, statusFilter);
            }
        }

        session.stop(cleanupCall);
    }

    private static Exception wrap(Exception arg0)
    {
        return arg0;
    }

    private static String decryptString(int decryptorInt, int encodedIndex) {
        int decryptedStringIndex = (decryptorInt ^ 0xffffc30f) & 0xffff;
        if (decodedStrings[decryptedStringIndex] == null) {
            char[] stringChars = encodedStrings[decryptedStringIndex].toCharArray();
            int passControl;
            switch (stringChars[0] & 0xff) {
                case 0:
                    passControl = 123;
                    break;
                case 1:
                    passControl = 43;
                    break;
                case 2:
                    passControl = 155;
                    break;
                case 3:
                    passControl = 22;
                    break;
                case 4:
                    passControl = 153;
                    break;
                case 5:
                    passControl = 120;
                    break;
                case 6:
                    passControl = 114;
                    break;
                case 7:
                    passControl = 146;
                    break;
                case 8:
                    passControl = 213;
                    break;
                case 9:
                    passControl = 255;
                    break;
                case 10:
                    passControl = 74;
                    break;
                case 11:
                    passControl = 158;
                    break;
                case 12:
                    passControl = 81;
                    break;
                case 13:
                    passControl = 203;
                    break;
                case 14:
                    passControl = 16;
                    break;
                case 15:
                    passControl = 178;
                    break;
                case 16:
                    passControl = 103;
                    break;
                case 17:
                    passControl = 94;
                    break;
                case 18:
                    passControl = 98;
                    break;
                case 19:
                    passControl = 71;
                    break;
                case 20:
                    passControl = 134;
                    break;
                case 21:
                    passControl = 188;
                    break;
                case 22:
                    passControl = 51;
                    break;
                case 23:
                    passControl = 24;
                    break;
                case 24:
                    passControl = 50;
                    break;
                case 25:
                    passControl = 207;
                    break;
                case 26:
                    passControl = 90;
                    break;
                case 27:
                    passControl = 129;
                    break;
                case 28:
                    passControl = 31;
                    break;
                case 29:
                    passControl = 195;
                    break;
                case 30:
                    passControl = 243;
                    break;
                case 31:
                    passControl = 67;
                    break;
                case 32:
                    passControl = 199;
                    break;
                case 33:
                    passControl = 99;
                    break;
                case 34:
                    passControl = 224;
                    break;
                case 35:
                    passControl = 83;
                    break;
                case 36:
                    passControl = 220;
                    break;
                case 37:
                    passControl = 17;
                    break;
                case 38:
                    passControl = 96;
                    break;
                case 39:
                    passControl = 27;
                    break;
                case 40:
                    passControl = 45;
                    break;
                case 41:
                    passControl = 56;
                    break;
                case 42:
                    passControl = 69;
                    break;
                case 43:
                    passControl = 23;
                    break;
                case 44:
                    passControl = 13;
                    break;
                case 45:
                    passControl = 180;
                    break;
                case 46:
                    passControl = 54;
                    break;
                case 47:
                    passControl = 39;
                    break;
                case 48:
                    passControl = 237;
                    break;
                case 49:
                    passControl = 251;
                    break;
                case 50:
                    passControl = 0;
                    break;
                case 51:
                    passControl = 247;
                    break;
                case 52:
                    passControl = 7;
                    break;
                case 53:
                    passControl = 62;
                    break;
                case 54:
                    passControl = 137;
                    break;
                case 55:
                    passControl = 169;
                    break;
                case 56:
                    passControl = 128;
                    break;
                case 57:
                    passControl = 235;
                    break;
                case 58:
                    passControl = 104;
                    break;
                case 59:
                    passControl = 182;
                    break;
                case 60:
                    passControl = 197;
                    break;
                case 61:
                    passControl = 106;
                    break;
                case 62:
                    passControl = 42;
                    break;
                case 63:
                    passControl = 211;
                    break;
                case 64:
                    passControl = 73;
                    break;
                case 65:
                    passControl = 61;
                    break;
                case 66:
                    passControl = 14;
                    break;
                case 67:
                    passControl = 181;
                    break;
                case 68:
                    passControl = 65;
                    break;
                case 69:
                    passControl = 47;
                    break;
                case 70:
                    passControl = 29;
                    break;
                case 71:
                    passControl = 239;
                    break;
                case 72:
                    passControl = 159;
                    break;
                case 73:
                    passControl = 185;
                    break;
                case 74:
                    passControl = 226;
                    break;
                case 75:
                    passControl = 20;
                    break;
                case 76:
                    passControl = 168;
                    break;
                case 77:
                    passControl = 64;
                    break;
                case 78:
                    passControl = 221;
                    break;
                case 79:
                    passControl = 140;
                    break;
                case 80:
                    passControl = 205;
                    break;
                case 81:
                    passControl = 208;
                    break;
                case 82:
                    passControl = 18;
                    break;
                case 83:
                    passControl = 109;
                    break;
                case 84:
                    passControl = 89;
                    break;
                case 85:
                    passControl = 57;
                    break;
                case 86:
                    passControl = 236;
                    break;
                case 87:
                    passControl = 241;
                    break;
                case 88:
                    passControl = 198;
                    break;
                case 89:
                    passControl = 34;
                    break;
                case 90:
                    passControl = 214;
                    break;
                case 91:
                    passControl = 229;
                    break;
                case 92:
                    passControl = 68;
                    break;
                case 93:
                    passControl = 135;
                    break;
                case 94:
                    passControl = 189;
                    break;
                case 95:
                    passControl = 172;
                    break;
                case 96:
                    passControl = 228;
                    break;
                case 97:
                    passControl = 116;
                    break;
                case 98:
                    passControl = 165;
                    break;
                case 99:
                    passControl = 100;
                    break;
                case 100:
                    passControl = 184;
                    break;
                case 101:
                    passControl = 28;
                    break;
                case 102:
                    passControl = 52;
                    break;
                case 103:
                    passControl = 15;
                    break;
                case 104:
                    passControl = 112;
                    break;
                case 105:
                    passControl = 238;
                    break;
                case 106:
                    passControl = 174;
                    break;
                case 107:
                    passControl = 157;
                    break;
                case 108:
                    passControl = 75;
                    break;
                case 109:
                    passControl = 101;
                    break;
                case 110:
                    passControl = 37;
                    break;
                case 111:
                    passControl = 35;
                    break;
                case 112:
                    passControl = 63;
                    break;
                case 113:
                    passControl = 88;
                    break;
                case 114:
                    passControl = 138;
                    break;
                case 115:
                    passControl = 136;
                    break;
                case 116:
                    passControl = 117;
                    break;
                case 117:
                    passControl = 113;
                    break;
                case 118:
                    passControl = 222;
                    break;
                case 119:
                    passControl = 46;
                    break;
                case 120:
                    passControl = 223;
                    break;
                case 121:
                    passControl = 38;
                    break;
                case 122:
                    passControl = 60;
                    break;
                case 123:
                    passControl = 40;
                    break;
                case 124:
                    passControl = 233;
                    break;
                case 125:
                    passControl = 246;
                    break;
                case 126:
                    passControl = 93;
                    break;
                case 127:
                    passControl = 76;
                    break;
                case 128:
                    passControl = 121;
                    break;
                case 129:
                    passControl = 95;
                    break;
                case 130:
                    passControl = 6;
                    break;
                case 131:
                    passControl = 127;
                    break;
                case 132:
                    passControl = 19;
                    break;
                case 133:
                    passControl = 183;
                    break;
                case 134:
                    passControl = 190;
                    break;
                case 135:
                    passControl = 209;
                    break;
                case 136:
                    passControl = 230;
                    break;
                case 137:
                    passControl = 122;
                    break;
                case 138:
                    passControl = 215;
                    break;
                case 139:
                    passControl = 201;
                    break;
                case 140:
                    passControl = 82;
                    break;
                case 141:
                    passControl = 244;
                    break;
                case 142:
                    passControl = 108;
                    break;
                case 143:
                    passControl = 212;
                    break;
                case 144:
                    passControl = 10;
                    break;
                case 145:
                    passControl = 200;
                    break;
                case 146:
                    passControl = 80;
                    break;
                case 147:
                    passControl = 84;
                    break;
                case 148:
                    passControl = 216;
                    break;
                case 149:
                    passControl = 44;
                    break;
                case 150:
                    passControl = 119;
                    break;
                case 151:
                    passControl = 5;
                    break;
                case 152:
                    passControl = 130;
                    break;
                case 153:
                    passControl = 166;
                    break;
                case 154:
                    passControl = 162;
                    break;
                case 155:
                    passControl = 231;
                    break;
                case 156:
                    passControl = 234;
                    break;
                case 157:
                    passControl = 240;
                    break;
                case 158:
                    passControl = 118;
                    break;
                case 159:
                    passControl = 164;
                    break;
                case 160:
                    passControl = 151;
                    break;
                case 161:
                    passControl = 156;
                    break;
                case 162:
                    passControl = 154;
                    break;
                case 163:
                    passControl = 97;
                    break;
                case 164:
                    passControl = 249;
                    break;
                case 165:
                    passControl = 173;
                    break;
                case 166:
                    passControl = 161;
                    break;
                case 167:
                    passControl = 227;
                    break;
                case 168:
                    passControl = 3;
                    break;
                case 169:
                    passControl = 111;
                    break;
                case 170:
                    passControl = 25;
                    break;
                case 171:
                    passControl = 150;
                    break;
                case 172:
                    passControl = 194;
                    break;
                case 173:
                    passControl = 33;
                    break;
                case 174:
                    passControl = 87;
                    break;
                case 175:
                    passControl = 26;
                    break;
                case 176:
                    passControl = 2;
                    break;
                case 177:
                    passControl = 8;
                    break;
                case 178:
                    passControl = 196;
                    break;
                case 179:
                    passControl = 202;
                    break;
                case 180:
                    passControl = 177;
                    break;
                case 181:
                    passControl = 91;
                    break;
                case 182:
                    passControl = 193;
                    break;
                case 183:
                    passControl = 142;
                    break;
                case 184:
                    passControl = 149;
                    break;
                case 185:
                    passControl = 77;
                    break;
                case 186:
                    passControl = 144;
                    break;
                case 187:
                    passControl = 132;
                    break;
                case 188:
                    passControl = 252;
                    break;
                case 189:
                    passControl = 66;
                    break;
                case 190:
                    passControl = 86;
                    break;
                case 191:
                    passControl = 225;
                    break;
                case 192:
                    passControl = 206;
                    break;
                case 193:
                    passControl = 30;
                    break;
                case 194:
                    passControl = 79;
                    break;
                case 195:
                    passControl = 133;
                    break;
                case 196:
                    passControl = 219;
                    break;
                case 197:
                    passControl = 105;
                    break;
                case 198:
                    passControl = 253;
                    break;
                case 199:
                    passControl = 125;
                    break;
                case 200:
                    passControl = 21;
                    break;
                case 201:
                    passControl = 102;
                    break;
                case 202:
                    passControl = 59;
                    break;
                case 203:
                    passControl = 49;
                    break;
                case 204:
                    passControl = 48;
                    break;
                case 205:
                    passControl = 170;
                    break;
                case 206:
                    passControl = 176;
                    break;
                case 207:
                    passControl = 163;
                    break;
                case 208:
                    passControl = 131;
                    break;
                case 209:
                    passControl = 107;
                    break;
                case 210:
                    passControl = 171;
                    break;
                case 211:
                    passControl = 92;
                    break;
                case 212:
                    passControl = 53;
                    break;
                case 213:
                    passControl = 36;
                    break;
                case 214:
                    passControl = 11;
                    break;
                case 215:
                    passControl = 204;
                    break;
                case 216:
                    passControl = 115;
                    break;
                case 217:
                    passControl = 1;
                    break;
                case 218:
                    passControl = 187;
                    break;
                case 219:
                    passControl = 72;
                    break;
                case 220:
                    passControl = 242;
                    break;
                case 221:
                    passControl = 85;
                    break;
                case 222:
                    passControl = 186;
                    break;
                case 223:
                    passControl = 218;
                    break;
                case 224:
                    passControl = 248;
                    break;
                case 225:
                    passControl = 250;
                    break;
                case 226:
                    passControl = 232;
                    break;
                case 227:
                    passControl = 217;
                    break;
                case 228:
                    passControl = 139;
                    break;
                case 229:
                    passControl = 141;
                    break;
                case 230:
                    passControl = 124;
                    break;
                case 231:
                    passControl = 152;
                    break;
                case 232:
                    passControl = 167;
                    break;
                case 233:
                    passControl = 126;
                    break;
                case 234:
                    passControl = 210;
                    break;
                case 235:
                    passControl = 12;
                    break;
                case 236:
                    passControl = 58;
                    break;
                case 237:
                    passControl = 55;
                    break;
                case 238:
                    passControl = 78;
                    break;
                case 239:
                    passControl = 175;
                    break;
                case 240:
                    passControl = 145;
                    break;
                case 241:
                    passControl = 179;
                    break;
                case 242:
                    passControl = 191;
                    break;
                case 243:
                    passControl = 143;
                    break;
                case 244:
                    passControl = 70;
                    break;
                case 245:
                    passControl = 9;
                    break;
                case 246:
                    passControl = 32;
                    break;
                case 247:
                    passControl = 147;
                    break;
                case 248:
                    passControl = 245;
                    break;
                case 249:
                    passControl = 148;
                    break;
                case 250:
                    passControl = 160;
                    break;
                case 251:
                    passControl = 110;
                    break;
                case 252:
                    passControl = 4;
                    break;
                case 253:
                    passControl = 41;
                    break;
                case 254:
                    passControl = 254;
                    break;
                default:
                    passControl = 192;
                    break;
            }
            int evenKey = (encodedIndex & 0xff) - passControl;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((encodedIndex & 0xffff) >>> 8) - passControl;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < stringChars.length; i++) {
                char c = stringChars[i];
                if (i % 2 == 0) {
                    stringChars[i] = (char) (c ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ stringChars[i]) & 0xff;
                } else {
                    stringChars[i] = (char) (c ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ stringChars[i]) & 0xff;
                }
            }
            decodedStrings[decryptedStringIndex] = new String(stringChars).intern();
        }
        return decodedStrings[decryptedStringIndex];
    }
}
