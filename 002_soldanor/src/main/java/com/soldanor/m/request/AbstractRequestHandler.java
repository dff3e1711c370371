package com.soldanor.m.request;

import com.soldanor.client.net.AbortedException;
import com.soldanor.client.net.Endpoint;
import com.soldanor.client.net.NetworkException;
import com.soldanor.client.net.Resolver;
import com.soldanor.client.net.ViolationException;
import com.soldanor.client.settings.IoStatus;
import com.soldanor.client.settings.StatusException;
import com.soldanor.common.ClientException;
import com.soldanor.common.DataAccessException;
import com.soldanor.common.Identifier;
import com.soldanor.common.OutputKind;
import com.soldanor.common.Token;
import com.soldanor.common.resolve.Resolution;
import com.soldanor.core.HandledException;
import com.soldanor.core.Parameters;
import com.soldanor.core.ProtocolException;
import com.soldanor.core.errors.ConfigurationException;
import com.soldanor.core.failures.ResourceException;
import com.soldanor.http.Guarded;
import com.soldanor.http.RequestHandler;
import com.soldanor.http.Response;
import com.soldanor.http.ResponseContext;
import com.soldanor.http.Unguarded;
import com.soldanor.http.output.Callback;
import com.soldanor.http.output.ResolveTask;
import com.soldanor.protocol.NotFoundException;
import com.soldanor.protocol.ProtocolFailureException;
import com.soldanor.protocol.channel.Connection;
import com.soldanor.protocol.ErrorCode;
import com.soldanor.subscription3.CallGuard;
import com.soldanor.server.IdentifierFormat;
import com.soldanor.server.ResolvedTarget;
import com.soldanor.server.Target;
import com.soldanor.server.TargetRegistry;
import com.soldanor.server.data.AdapterException;
import com.soldanor.server.modes.LegacyMode;
import com.soldanor.session.BindingRequest;
import com.soldanor.session.Capabilities;
import com.soldanor.session.Cause;
import com.soldanor.session.CauseType;
import com.soldanor.session.CreationRequest;
import com.soldanor.session.errors.ConversionException;
import com.soldanor.session.errors.MissingSessionException;
import com.soldanor.session.errors.SessionException;
import com.soldanor.session.errors.SessionFailureException;
import com.soldanor.session.errors.TransportException;

import java.io.IOException;

/**
 * Base handler for session requests.
 * <p>Depending on the owning processor, a request either creates a new session
 * for the requested target or binds to an existing session.
 * Failures are reported to the client through the guard's responder.
 */
public abstract class AbstractRequestHandler extends RequestHandler {
    // Seeds used by the string decoder, indexed by the first encoded character.
    private static final int[] STRING_SEEDS = {
        191, 73, 158, 57, 38, 82, 225, 146, 23, 15,
        168, 208, 77, 213, 250, 43, 117, 119, 20, 128,
        104, 220, 179, 120, 99, 233, 196, 181, 9, 131,
        28, 222, 17, 106, 164, 231, 31, 3, 24, 35,
        237, 142, 188, 140, 241, 4, 134, 114, 91, 92,
        94, 48, 133, 178, 138, 254, 186, 6, 27, 200,
        78, 122, 129, 113, 224, 16, 228, 243, 161, 34,
        248, 65, 108, 236, 175, 141, 170, 151, 100, 26,
        137, 160, 88, 102, 232, 66, 234, 41, 25, 97,
        223, 172, 219, 227, 165, 76, 166, 135, 247, 211,
        14, 153, 215, 85, 246, 96, 111, 64, 33, 19,
        67, 144, 8, 103, 239, 184, 149, 98, 112, 2,
        169, 171, 245, 174, 39, 36, 37, 139, 218, 127,
        207, 124, 22, 130, 192, 105, 55, 107, 187, 115,
        79, 59, 240, 62, 18, 21, 159, 123, 199, 183,
        47, 152, 205, 72, 185, 136, 60, 101, 46, 235,
        81, 13, 56, 251, 32, 167, 238, 157, 253, 176,
        89, 12, 197, 249, 252, 212, 193, 95, 206, 209,
        118, 61, 226, 121, 5, 230, 83, 242, 74, 132,
        163, 0, 116, 162, 177, 109, 42, 201, 180, 198,
        221, 71, 202, 155, 93, 90, 52, 40, 51, 255,
        63, 204, 11, 150, 145, 30, 143, 53, 156, 49,
        126, 154, 44, 110, 203, 70, 29, 10, 80, 86,
        148, 229, 190, 194, 7, 125, 147, 1, 69, 87,
        216, 210, 217, 84, 50, 195, 75, 45, 244, 54,
        189, 182, 173, 58, 214, 68
    };

    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    static {
        // Unpacks the length-prefixed encoded strings of each chunk.
        String[] strings = new String[46];
        int count = 0;
        String[] chunks = {"", ""};
        int[] chunkKeys = {118, 120};
        int[] firstLengths = {19, 29};
        int[] mask = {21, 34, 101, 17, 77, 105, 39};
        for(int chunk = 0; chunk < chunks.length; chunk++) {
            String data = chunks[chunk];
            int length = data.length();
            int pieceLength = firstLengths[chunk];
            int position = 0;
            while(length > 0) {
                char[] chars = data.substring(position, position + pieceLength).toCharArray();
                int index = 0;
                do {
                    chars[index] ^= chunkKeys[chunk] ^ mask[index % 7];
                    index++;
                } while(index < chars.length);
                strings[count++] = new String(chars).intern();
                position += pieceLength;
                if(position >= length) {
                    break;
                }
                pieceLength = data.charAt(position);
                position++;
            }
        }
        encodedStrings = strings;
        decodedStrings = new String[46];
    }

    // Owning processor.
    final RequestProcessor session;
    
    public AbstractRequestHandler(RequestProcessor session) {
        this.session = session;
    }
    
    // Logs the given reason and writes a notice of the given kind to the client;
    // fails if the notice could not be written.
    private void dispatchRequest(CallGuard guard, String reason, CauseType statusFlag) throws ProtocolException {
        guard.getLogger().debug(reason);
        guard.responder.prepare(guard.message, guard.listener.getPolicy(), guard.protocol);
        boolean written;
        if(statusFlag == Cause.TOKEN_MISMATCH) {
            written = guard.protocol.createWriter(guard.responder.getWriter()).writeNotice(Cause.TOKEN_MISMATCH.toCause(), decodeString(10713, 30800));
        } else {
            written = guard.protocol.createWriter(guard.responder.getWriter()).writeNotice(Cause.TARGET_REJECTED.toCause(), decodeString(10717, 17079));
        }
        if(written) {
            guard.responder.close();
            return;
        }
        if(statusFlag == Cause.TOKEN_MISMATCH) {
            throw new ProtocolException(decodeString(10728, 17661));
        }
        throw new ProtocolException(decodeString(10710, 1772));
    }

    private boolean matchesCommand(Target matchingCommand, Capabilities matchedControl) {
        if(matchingCommand.name.equals(decodeString(10720, 25797))) {
            return matchedControl.isAvailable();
        }
        return false;
    }
    
    // Processes the request once the guard has been acquired.
    @Guarded
    Response doRequest(CallGuard guard, SessionOptions request, boolean async, boolean recovery, ResponseContext responseOutput)
            throws ClientException, ViolationException, DataAccessException, ProtocolException, SessionException,
            ConfigurationException, ResourceException, SessionFailureException, RequestRejectedException,
            RecoveryFailedException, ProtocolFailureException, IOException, NotFoundException, TransportException,
            HandledException {
        if(!RequestProcessor.skipsGuardCheck(session)) {
            if(!guard.isSessionActive()) {
                throw new MissingSessionException(decodeString(10736, 28066), Cause.SESSION_NOT_FOUND.toCause());
            }
        }
        
        Parameters requestSessionState = guard.message.getParameters();
        
        if(RequestProcessor.createsSession(session)) {
            Identifier requestSessionID = requestSessionState.get(decodeString(10714, -10961));
            boolean closeOnComplete = guard.protocol.isCloseOnComplete();
            Target currentCommand = requestSessionState.getTarget();
            assert(currentCommand != null);
            if(requestSessionID != null) {
                if(currentCommand.token == null || !requestSessionID.equals(decodeString(10718, 4173)) || closeOnComplete) {
                    throw new ProtocolException(decodeString(10746, 15099));
                }
                assert(currentCommand.name != null);
                assert(currentCommand.token != null && requestSessionID != null && !closeOnComplete);
                if(guard.protocol.resolvesTargets()) {
                    ResolvedTarget resolvedCommand = requestSessionState.resolve(currentCommand);
                    assert(resolvedCommand != null);
                    assert((resolvedCommand.token != null) == (resolvedCommand.origin != null));
                    currentCommand = resolvedCommand;
                }
            } else if(currentCommand.token != null) {
                assert(currentCommand.name != null);
                if(!closeOnComplete) {
                    throw new ProtocolException(decodeString(10705, -1198));
                }
                assert(currentCommand.token != null && requestSessionID == null && closeOnComplete);
            } else {
                if(closeOnComplete) {
                    assert(currentCommand.token == null && requestSessionID == null && closeOnComplete);
                    throw new ProtocolException(decodeString(10704, -7577));
                }
                assert(currentCommand.token == null && requestSessionID == null && !closeOnComplete);
                assert(currentCommand.name == null);
                if(guard.protocol.resolvesTargets()) {
                    ResolvedTarget resolvedCommand = requestSessionState.resolve(currentCommand);
                    assert(resolvedCommand != null);
                    assert((resolvedCommand.token != null) == (resolvedCommand.origin != null));
                    if(resolvedCommand.token == null) {
                        throw new ProtocolException(decodeString(10705, -1198));
                    }
                    assert(resolvedCommand.name != null);
                    currentCommand = resolvedCommand;
                } else {
                    assert(guard.protocol instanceof LegacyMode);
                    if(requestSessionState.has(decodeString(10727, -12441))) {
                        currentCommand = new ResolvedTarget(currentCommand, new Token(""));
                    } else {
                        assert(currentCommand.getAlias() == null);
                    }
                }
            }
            
            CreationRequest creationRequest = new CreationRequest(requestSessionState, guard.listener.getPolicy());
            
            if(guard.listener.getSettings().strict && !creationRequest.getCapabilities().isAvailable()) {
                if(guard.protocol.isStrict()) {
                    throw new SessionFailureException(decodeString(10723, 17723), Cause.UNSUPPORTED.toCause());
                }
                throw new ProtocolException(decodeString(10737, -27680));
            }
            
            guard.protocol.setTarget(currentCommand);
            if(currentCommand.token != null) {
                assert(currentCommand.name != null);
                if(guard.getLogger().isInfoEnabled()) {
                    guard.getLogger().info(decodeString(10729, -1686) + currentCommand.name + " " + currentCommand.token.getValue()
                            + decodeString(10715, -5505) + requestSessionState.getClient().describe());
                }
                if(!matchesCommand(currentCommand, creationRequest.getCapabilities())) {
                    if(!guard.protocol.canAttach(currentCommand.name, currentCommand.token, guard.getLogger())) {
                        // The target is known but the token is not accepted
                        if(guard.protocol.canAttach(currentCommand.name, new Token(""), guard.getLogger())) {
                            dispatchRequest(guard, decodeString(10732, 24596) + currentCommand.token + decodeString(10712, 17259)
                                    + currentCommand.name + decodeString(10730, -22419), Cause.TOKEN_MISMATCH);
                            return null;
                        }
                        dispatchRequest(guard, decodeString(10747, -32409) + currentCommand.name + decodeString(10735, -28127),
                                Cause.TARGET_REJECTED);
                        return null;
                    }
                    guard.protocol.confirm();
                }
            } else {
                assert(currentCommand.name == null);
                assert(guard.protocol instanceof LegacyMode);
                guard.protocol.confirm();
            }
            
            TargetRegistry.register(guard.message.getChannel(), currentCommand);
            Endpoint endpoint = creationRequest.getCapabilities().getEndpoint();
            Resolution resolution = Resolver.getInstance().resolve(endpoint);
            Callback onFailure;
            if(resolution.resolved) {
                onFailure = null;
            } else {
                onFailure = value -> creationRequest.abort(guard.listener, decodeString(10725, 2925) + resolution.name);
            }
            responseOutput.add(new ResolveTask(resolution, onFailure, OutputKind.STANDARD, decodeString(10740, -19700)));
            try {
                return RequestProcessor.getCreateHandler().handle(guard, creationRequest, request, responseOutput);
            } catch (NetworkException e) {
                return null;
            } catch (AbortedException e) {
                return null;
            }
        }
        
        BindingRequest notificationSession = new BindingRequest(requestSessionState, guard.listener.getBindPolicy());
        Identifier notificationSessionID = notificationSession.getSessionId();
        assert(notificationSessionID != null);
        
        String remoteAddress = IdentifierFormat.format(notificationSessionID, decodeString(10751, 5488));
        SessionBinder sessionBinder = new SessionBinder();
        Session binding;
        try {
            binding = sessionBinder.openSession(remoteAddress, notificationSession, guard, request);
        } catch (ProtocolFailureException e) {
            if(notificationSession.getKeepalive() != null && e.isFatal()) {
                throw new ProtocolFailureException(ErrorCode.EXPIRED.value(), decodeString(10743, 7296), remoteAddress);
            }
            throw e;
        } catch (AdapterException e) {
            guard.getLogger().warn(decodeString(10709, 31637) + e.getMessage());
            throw new SessionFailureException(decodeString(10721, -30155), Cause.ADAPTER_FAILURE.toCause(e));
        }
        TargetRegistry.register(guard.message.getChannel(), guard.protocol.getTarget());
        
        Connection connection = sessionBinder.getConnection();
        assert(connection != null);
        
        if(!binding.getChannel().state.isReady()) {
            guard.getLogger().debug(decodeString(10731, -22845) + remoteAddress);
        } else if(connection != null && !connection.isBound()) {
            if(notificationSession.getKeepalive() != null) {
                guard.getLogger().debug(decodeString(10749, -25920) + remoteAddress);
            } else {
                guard.getLogger().debug(decodeString(10734, 23870) + remoteAddress + decodeString(10748, -11368));
                sessionBinder.getSessionValue(remoteAddress, 0);
            }
        } else if(RequestProcessor.getRetentionTime() > 0) {
            long bindTimestamp = sessionBinder.getSessionValue(remoteAddress, RequestProcessor.getRetentionTime());
            if(bindTimestamp > 0L) {
                guard.getLogger().debug(decodeString(10745, -10108) + bindTimestamp + decodeString(10722, 23322) + remoteAddress);
            }
        } else {
            guard.getLogger().debug(decodeString(10711, 14928) + remoteAddress);
        }
        
        sessionBinder.renewSession(notificationSession.getKeepalive(), !async);
        
        responseOutput.add(new RequestCompletion(this, async, request));
        
        return RequestProcessor.getBindHandler().handle(guard, binding, responseOutput);
    }

    /** 
     * Handles the given request, reporting failures to the client where possible.
     * @param guard protection from parallel execution for the given session
     * @param request request to process
     * @param async indicates the request is asynchronous
     * @return always <code>null</code>
     */
    @Unguarded
    public Response handleRequest(CallGuard guard, SessionOptions request, boolean async, boolean recovery, ResponseContext responseConsumer)
            throws ClientException, ViolationException, ProtocolException, SessionException, ConfigurationException,
            ResourceException, RequestRejectedException, RecoveryFailedException, IOException, HandledException {
        try {
            Response responseOutput = doRequest(guard, request, async, recovery, responseConsumer);
            assert(responseOutput == null);
            return null;
        } catch (SessionFailureException e) {
            assert(!guard.responder.isCommitted());
            Cause reason = e.getReason();
            if(reason == Cause.CONFLICT.toCause() && !guard.protocol.allowsRetry()) {
                throw new ClientException(e.getMessage() + decodeString(10744, 29988) + reason.detail, false, true);
            }
            guard.getLogger().debug(decodeString(10738, 4714) + e.getMessage());
            guard.responder.prepare(guard.message, guard.listener.getPolicy(), guard.protocol);
            guard.protocol.createWriter(guard.responder.getWriter()).writeCause(reason, reason.detail);
            guard.responder.close();
        } catch (ProtocolFailureException e) {
            assert(!guard.responder.isCommitted());
            guard.getLogger().debug(e.getLogMessage());
            guard.responder.prepare(guard.message, guard.listener.getPolicy(), guard.protocol);
            if (e.hasCode()) {
                guard.protocol.createWriter(guard.responder.getWriter()).writeFailure(e.getCode());
            } else {
                guard.protocol.createWriter(guard.responder.getWriter()).writeFailure(e.isFatal());
            }
            guard.responder.close();
            
            // The failure has already been written to the client
            throw new HandledException(false);
            
        } catch (TransportException e) {
            if(!(e.getCause() instanceof IOException)) {
                throw new ClientException(e.getMessage(), false, true);
            }
            IOException ioException = (IOException)e.getCause();
            IoStatus ngioError = StatusException.classify(ioException);
            if (ngioError.isSevere()) {
                guard.getLogger().report(decodeString(10742, -16116), e);
            } else {
                guard.getLogger().debug(decodeString(10733, 17598) + e.getMessage());
            }
            throw ioException;
            
        } catch (NotFoundException e) {
            assert(!guard.responder.isCommitted());
            if(recovery) {
                guard.getLogger().notice(decodeString(10724, -5015));
                throw new RecoveryFailedException(decodeString(10739, -16018));
            }
            throw new ClientException(decodeString(10716, -19529));
            
        } catch (DataAccessException e) {
            assert(!guard.responder.isCommitted());
            throw new ConversionException(decodeString(10726, 7770) + e.getMessage());
            
        } catch (RuntimeException | Error e) {
            if (guard.responder.isCommitted()) {
                guard.getLogger().error(decodeString(10719, 102), e);
                throw new ClientException(decodeString(10750, -18186) + e.toString(), false);
            }
            guard.getLogger().error(decodeString(10708, 24763), e);
            throw new ClientException(decodeString(10741, 18067) + e.toString(), false);
        }
        
        return null;
    }

    private static String decodeString(int id, int key) {
        int index = (id ^ 0x29fd) & 0xffff;
        if(encodedStrings[index] == null) return "";
        if(decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int seed = STRING_SEEDS[chars[0] & 0xff];
            int evenKey = (key & 0xff) - seed;
            if(evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((key & 0xffff) >>> 8) - seed;
            if(oddKey < 0) {
                oddKey += 256;
            }
            for(int position = 0; position < chars.length; position++) {
                if(position % 2 == 0) {
                    chars[position] = (char) (chars[position] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
                } else {
                    chars[position] = (char) (chars[position] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
                }
            }
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }
}
