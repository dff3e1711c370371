package com.soldanor.message;

import com.soldanor.map.AbstractEventBase;
import com.soldanor.adapter.map.AdapterException;
import com.soldanor.map.ItemUpdate;
import com.soldanor.common.ConfigException;
import com.soldanor.common.FieldValue;
import com.soldanor.common.MimeType;
import com.soldanor.common.ParameterException;
import com.soldanor.common.Sections;
import com.soldanor.common.TimedSection;
import com.soldanor.scheduler.ConnectionHost;
import com.soldanor.async2.AsyncErrorHandler;
import com.soldanor.handler.control.ControlRequestException;
import com.soldanor.init.Strings;
import com.soldanor.subscriptions.ErrorCodes;
import com.soldanor.model.Frequencies;
import com.soldanor.model.SessionInfo;
import com.soldanor.model.Subscription;
import com.soldanor.model.errors.ErrorCodeException;
import com.soldanor.protocol.errors.FieldRequestException;
import com.soldanor.model.errors.InvalidRequestException;
import com.soldanor.model.errors.TableRequestException;
import com.soldanor.model.errors.UnexpectedStateException;
import com.soldanor.protocol.Protocol;
import com.soldanor.text.ProtocolError;
import com.soldanor.session.listener.SessionException;
import com.soldanor.session.client.ClientContext;
import com.soldanor.session.client.StatusFilters;
import com.soldanor.session.client.SubscriptionManager;
import com.soldanor.session.filter.FrequencyFilter;
import com.soldanor.protocol.errors.SubscriptionException2;

/**
 * Handles the control requests addressed to an existing session.
 */
public class SubscriptionHandler extends BaseHandler{

    private static boolean enabled;

    private final    RequestHandler context      = Injector.create(Injector.class, this);
    private final SessionInfo session;

    private static final   ObjectFactory    factory;

    private static final   Registry2        registry;

    public SubscriptionHandler() {
        this.session = null;
    }
    
    public SubscriptionHandler(SessionInfo session) {
        this.session = session;
    }
    
    @Override
    public RequestHandler getHandler() {
        return context;
    }

    /**
     * Looks up the session addressed by the request and performs the requested action on it.
     */
    private static boolean processCommand(RequestContext request) throws ConfigException, InvalidRequestException, ProtocolError, AdapterException {
        if (request.pendingError != null) {
            throw request.pendingError;
        }
        
        final MimeType action = request.command.getAction();
        final String dataId = request.command.getTableId();
        assert action != null;
        String connectionId;
        try {
            connectionId = getParameter(action, decrypt(9057, 21962));
        } catch (ParameterException e) {
            throw new TableRequestException(dataId, decrypt(9058, -14153) + e.getMessage());
        }
        
        final Protocol protocol = request.channel.getEndpoint().getProtocol();
        
        try {
            request.clientSession = ProtocolConfig.sessions.find(connectionId, request.origin, request.getLogger());
            assert request.clientSession != null;
            request.clientSession.touch();
            final ClientContext client = request.clientSession.getClient();
        
            writeResponse(protocol, client.getInfo());
            if (request.notifier != null) {
                request.notifier.onClient(client);
            }
            
            if (request.command.isRegistration()) {
                if (request.notifier != null) {
                    request.notifier.sendStatus(new FieldValue(decrypt(9075, -8095)), null);
                }
                
                registerSubscription(request, connectionId);
                
                if (request.notifier != null) {
                    request.notifier.flush(dataId);
                    request.output.complete();
                }
                return true;
                
            } else if (request.command.isUnsubscription()) {
                sendUnsubscribe(request);
                
                if (request.notifier != null) {
                    request.notifier.flush(dataId);
                    request.output.complete();
                }
                return true;
            } else if (request.command.isClose()) {
                if (request.notifier != null) {
                    request.notifier.sendStatus(new FieldValue(decrypt(9059, 19734)), null);
                }
                
                closeSession(request);
                
                if (request.notifier != null) {
                    request.notifier.flush(dataId);
                    request.output.complete();
                }
                return true;
            } else {
                assert request.command.isSubscription();
                
                request.command.prepare(request.channel, request.clientSession.getOwner());
                
                if (request.command.isUpdate()) {
                    if (request.command.getUpdateRequest().isCompleted()) {
                        throw new UnexpectedStateException(decrypt(9066, 19479));
                    } else {
                        return false;
                    }
                }
                
                request.queue.add(request.command.getSubscription());
            }
        } catch (UnexpectedStateException e) {
            throw new TableRequestException(dataId, e);
        } catch (ErrorCodeException e) {
            assert request.command.isSubscription();
            final String tableId = request.command.getTableId();
            
            if (request.notifier != null) {
                assert e.getContext() != null;
                request.clientSession.getSubscriptionManager().addFailure(e.getContext(), request.command.getSubscription(), e.getCode());
                request.getLogger().debug(decrypt(9073, -5287) + e.getMessage());
                
                // send error
                request.notifier.sendError(tableId, e.getCode(), e.getClientMessage());
                
                request.output.completeWithError();
                return true;

            } else {
                throw new ConfigException(decrypt(9085, -18074) + e.getMessage(), true);
            }
        } catch (SessionException e) {
            final String tableId = request.command.getTableId();
            
            if (request.notifier != null) {
                if (request.command.isRegistration()) {
                    request.getLogger().info(e.getDetail());
                } else {
                    request.getLogger().debug(e.getDetail());
                }
                
                // send error
                request.notifier.sendSessionError(tableId, e.isFatal());
                
                request.output.completeWithError();
                return true;

            } else{
                throw new ConfigException(decrypt(9056, 1792), true);
            }
        }
        return false;
    }

    private static void registerSubscription(RequestContext request, String connectionId) throws SessionException, AdapterException {
        assert request.command.isRegistration();
        final TimedSection boundedSubscription = Sections.open(Sections.DEFAULT.current(), decrypt(9037, 21562));
        final Integer maxfrequency = request.command.getMaxFrequency();
        final boolean parallel = request.command.isParallel();
        try {
            final FrequencyFilter filter;
            if (maxfrequency == null) {
                filter = StatusFilters.DEFAULT.value();
                request.getLogger().debug(decrypt(9084, -16503) + connectionId);
            } else{
                final String mimeType = MimeType.normalize(request.command.getFrequencyFormat());
                filter = new FrequencyFilter(Frequencies.parse(maxfrequency, mimeType));
                request.getLogger().debug(decrypt(9083, -27311) + connectionId + decrypt(9068, 6472) + maxfrequency + "");
            }
            
            boolean success = ProtocolConfig.sessions.bind(connectionId, filter, true, parallel);
            
            if (!success) {
                ProtocolConfig.sessions.find(connectionId, null, request.getLogger());
            
                throw new SessionException(StatusFilters.NOT_FOUND.value(), decrypt(9036, -15035), connectionId);
            }
        } finally {
            boundedSubscription.close();
        }
    }
    
    private static void sendSubscribe(RequestContext request) throws SubscriptionException2, ConfigException, UnexpectedStateException, ErrorCodeException, SessionException, ItemUpdate, AbstractEventBase {
        assert request.command.isSubscription();
        assert request.clientSession != null;
        final String address = request.clientSession.getAddress();
        request.getLogger().debug(decrypt(9065, 27271) + address);
        final SubscriptionManager requestHandler = request.clientSession.getSubscriptionManager();
        
        final ConnectionHost host = ConnectionHost.currentHost();
        
        try {
            if (ProtocolConfig.filterRestricted) {
                throw new FieldRequestException(decrypt(9078, 19915), ErrorCodes.FILTER_RESTRICTED);
            }
            
            assert  (!request.command.getSubscription().isActive());
            
            request.command.configure(request.channel, request.clientSession.getOwner(), address, host);
            final Subscription subscription = request.command.getSubscription();
            if (subscription.isUnsubscribePending()) {
                requestHandler.requestUnsubscribe(subscription);
                
                subscription.markUnsubscribing(request.clientSession.getOwner());
            }
        } catch (ErrorCodeException e1) {
            if (request.notifier != null) {
                if (request.command.isUnsubscription()) {
                    // not expected for unsubscription requests
                    assert false;
                    assert e1.getContext() == null;
                    
                    requestHandler.cancel(e1.getCode());
                } else {
                    assert e1.getContext() != null;
                    
                    requestHandler.addFailure(e1.getContext(), request.command.getSubscription(), e1.getCode());
                }
            }
            throw e1;
        }
        
        try {
            sendControl(request.command.getSubscription(), requestHandler);
        } catch (ControlRequestException e1) {
            if (request.notifier != null && request.notifier.hasPending()) {
                throw new ErrorCodeException(decrypt(9063, -30168), ErrorCodes.PENDING_REQUEST);
            }
            throw new UnexpectedStateException(e1.getMessage());
        }
    }
    
    private static void applyUpdate(RequestContext request, AsyncErrorHandler errorHandler) throws ConfigException, UnexpectedStateException, ErrorCodeException, ItemUpdate, AbstractEventBase {
        if (!ProtocolConfig.reconfAllowed) {
            throw new FieldRequestException(decrypt(9062, 18363), ErrorCodes.RECONF_NOT_ALLOWED);
        }
        
        assert request.clientSession != null;

        final String address = request.clientSession.getAddress();
        request.getLogger().debug(decrypt(9065, 27271) + address + decrypt(9071, 21121));
        final ConnectionHost host = ConnectionHost.currentHost();
        
        request.command.configure(request.channel, request.clientSession.getOwner(), address, host);
        
        CommandSender.send(request, errorHandler, address);
    }
    
    private static void sendUnsubscribe(RequestContext request) throws SessionException, AdapterException {
        assert request.command.isUnsubscription();
        assert request.clientSession != null;
        final String address = request.clientSession.getAddress();
        request.getLogger().debug(decrypt(9074, 27451) + address);
        final SubscriptionManager requestHandler = request.clientSession.getSubscriptionManager();
        
        if (request.clientSession.getClient().requiresValidation()) {
            request.command.getUnsubscription().validate();
        }
        requestHandler.unsubscribe(request.command.getUnsubscription());
    }
    
    private static void closeSession(RequestContext request) throws SessionException, AdapterException {
        assert request.command.isClose();
        assert request.clientSession != null;
        final String address = request.clientSession.getAddress();
        request.getLogger().debug(decrypt(9076, -3781) + address);
        final SubscriptionManager requestHandler = request.clientSession.getSubscriptionManager();
        
        requestHandler.close(request.command.getCloseTarget());
    }
    
    private static void sendControl(Subscription subscription, SubscriptionManager requestHandler) throws UnexpectedStateException, SubscriptionException2, ErrorCodeException, ConfigException, SessionException, ControlRequestException, ItemUpdate, AbstractEventBase {
        if (!subscription.isClosed() && !subscription.isSubscribed() && !subscription.isSubscribing() && !subscription.isUnsubscribePending()) {
            throw new UnexpectedStateException(decrypt(9072, -14152));
        }
        
        try {
            requestHandler.submit(subscription);
        } catch (ErrorCodeException e1) {
            assert e1.getContext() != null;
            requestHandler.addFailure(e1.getContext(), subscription, e1.getCode());
            throw e1;
        } catch (SessionException e1) {
            assert !e1.isFatal();
            if (!subscription.isClosed()) {
                requestHandler.addFailure(null, subscription, ErrorCodes.SESSION_ERROR);
            }
            throw e1;
        }
    }

    static SessionInfo getSession(SubscriptionHandler subscriptionHandler) {
        return subscriptionHandler.session;
    }

    static ObjectFactory getFactory() {
        return factory;
    }

    static boolean execute(RequestContext request) throws ConfigException, InvalidRequestException, ProtocolError, AdapterException {
        return processCommand(request);
    }

    static Registry2 getRegistry() {
        return registry;
    }

    static boolean isEnabled() {
        return enabled;
    }

    static boolean handleResponse(RequestContext request, AsyncErrorHandler errorHandler) throws CommandException, ConfigException, AbstractEventBase {
        return processResponse(request, errorHandler);
    }

    private static boolean processResponse(RequestContext request, AsyncErrorHandler errorHandler) throws CommandException, ConfigException, AbstractEventBase {
        final String dataId = request.command.getTableId();
        try {
            assert request.command.isSubscription();
            
            if (request.command.isUpdate()) {
                if (request.notifier == null) {
                    throw new UnexpectedStateException(decrypt(9060, 10253));
                }
                
                if (errorHandler == null) {
                    throw new ConfigException(decrypt(9069, -8596), true);
                }
                
                applyUpdate(request, errorHandler);
                return false;
            }

            sendSubscribe(request);
            
            if (request.notifier != null) {
                final Protocol protocol = request.channel.getEndpoint().getProtocol();
                if (protocol.isFlushImmediate() || request.command.isFlushRequested()) {
                    request.notifier.flush(dataId);
                } else {
                    request.notifier.flushAll();
                }
                
                request.output.complete();
            }
            return true;
            
        } catch (UnexpectedStateException e1) {
            final TableRequestException ex = new TableRequestException(dataId, e1);
            if (request.notifier != null && request.notifier.isOpen()) {
                request.getLogger().warn(decrypt(9081, -10090) + ex.getMessage() + "");
                request.notifier.sendError(dataId, ErrorCodes.UNEXPECTED, ex.getMessage());
                request.output.completeWithError();
                return true;
            } else {
                throw new CommandException(ex);
            }                
        } catch (ItemUpdate e) {
            request.getLogger().error(e.getMessage() + "", e.getCause());
            
            if (request.notifier != null && request.notifier.isOpen()) {
                request.notifier.sendError(dataId, ErrorCodes.FIELD_ERROR, e.getMessage());
                
                request.output.completeWithError();
                return true;
            } else if (request.notifier != null) {
                throw new ConfigException(decrypt(9064, 23064) + (dataId != null ? decrypt(9070, 4778) + dataId : decrypt(9080, 22884)) + decrypt(9087, -31603) + e.getMessage(), false);
            } else if (dataId != null) {
                throw new ConfigException(decrypt(9086, -11752) + dataId + decrypt(9077, 4905) + e.getMessage(), false);
            } else {
                throw new ConfigException(decrypt(9039, -16321) + e.getMessage(), false);
            }
        } catch (ErrorCodeException e) {
            if (request.notifier != null) {
                request.getLogger().debug(decrypt(9067, 1881) + e.getMessage());
                
                request.notifier.sendError(dataId, e.getCode(), e.getClientMessage());
                
                request.output.completeWithError();
                return true;
            } else {
                throw new ConfigException(decrypt(9061, 1770) + e.getMessage(), true);
            }                
        } catch (SessionException e) {
            if (request.notifier != null) {
                request.getLogger().debug(e.getDetail());
                assert !e.isFatal();
                
                request.notifier.sendSessionError(dataId, false);
                
                request.output.completeWithError();
                return true;
            } else{
                throw new ConfigException(decrypt(9079, 27315), true);
            }
        } catch (SubscriptionException2 e) {
            if (request.notifier != null) {
                request.getLogger().debug(e.getMessage());
                
                request.notifier.sendError(dataId, ErrorCodes.SUBSCRIPTION_ERROR, e.getMessage());
                
                request.output.completeWithError();
                return true;
            } else{
                throw new ConfigException(decrypt(9082, 6501), true);
            }
        }
    }

    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    // Unpacks the string table, then initializes the values that depend on it.
    static {
        String[] strings = new String[36];
        int count = 0;

        String data = "";
        int length = data.length();
        int chunk = '\b';
        int pos = -1;
        do {
            if (length == 0) break;
            pos++;
            strings[count++] = unmask(data.substring(pos, pos + chunk), 7);
            pos += chunk;
            if (pos < length) {
                chunk = data.charAt(pos);
            }
        } while (pos < length);

        data = "";
        length = data.length();
        chunk = '\u000b';
        pos = -1;
        do {
            if (length == 0) break;
            pos++;
            strings[count++] = unmask(data.substring(pos, pos + chunk), 117);
            pos += chunk;
            if (pos < length) {
                chunk = data.charAt(pos);
            }
        } while (pos < length);

        encodedStrings = strings;
        decodedStrings = new String[36];
        enabled = Strings.getFlag(decrypt(9038, 30228), "", false);
        factory = ObjectFactory.lookup(ObjectFactory.class);
        registry = Registry2.lookup(Registry2.class);
    }

    // Removes the fixed mask from one packed entry of the string table.
    private static String unmask(String part, int key) {
        char[] text = part.toCharArray();
        int i = 0;
        do {
            int salt;
            switch (i % 7) {
            case 0: salt = 124; break;
            case 1: salt = 75; break;
            case 2: salt = 24; break;
            case 3: salt = 46; break;
            case 4: salt = 125; break;
            case 5: salt = 80; break;
            default: salt = 123; break;
            }
            text[i] = (char) (text[i] ^ (key ^ salt));
            i++;
        } while (i < text.length);
        return new String(text).intern();
    }

    // Decodes an entry of the string table on first use and caches the result.
    private static String decrypt(int packageIndex, int key) {
        int packageId = (packageIndex ^ 0x236f) & 0xffff;
        if (decodedStrings[packageId] != null) {
            return decodedStrings[packageId];
        }
        if (encodedStrings[packageId] == null) return "";
        
        char[] text = encodedStrings[packageId].toCharArray();
        int base = key & 0xFF;
        int keyDelta = (key >>> 8) & 0xFF;
        
        int maskIndex = 0;
        switch (text[0] & 0xFF) {
        case 0: maskIndex = 245; break;
        case 1: maskIndex = 37; break;
        case 2: maskIndex = 147; break;
        case 3: maskIndex = 174; break;
        case 4: maskIndex = 78; break;
        case 5: maskIndex = 212; break;
        case 6: maskIndex = 71; break;
        case 7: maskIndex = 7; break;
        case 8: maskIndex = 241; break;
        case 9: maskIndex = 110; break;
        case 10: maskIndex = 3; break;
        case 11: maskIndex = 252; break;
        case 12: maskIndex = 118; break;
        case 13: maskIndex = 15; break;
        case 14: maskIndex = 204; break;
        case 15: maskIndex = 215; break;
        case 16: maskIndex = 53; break;
        case 17: maskIndex = 156; break;
        case 18: maskIndex = 105; break;
        case 19: maskIndex = 208; break;
        case 20: maskIndex = 142; break;
        case 21: maskIndex = 158; break;
        case 22: maskIndex = 228; break;
        case 23: maskIndex = 9; break;
        case 24: maskIndex = 68; break;
        case 25: maskIndex = 247; break;
        case 26: maskIndex = 238; break;
        case 27: maskIndex = 30; break;
        case 28: maskIndex = 209; break;
        case 29: maskIndex = 159; break;
        case 30: maskIndex = 199; break;
        case 31: maskIndex = 130; break;
        case 32: maskIndex = 26; break;
        case 33: maskIndex = 100; break;
        case 34: maskIndex = 231; break;
        case 35: maskIndex = 176; break;
        case 36: maskIndex = 134; break;
        case 37: maskIndex = 5; break;
        case 38: maskIndex = 249; break;
        case 39: maskIndex = 36; break;
        case 40: maskIndex = 179; break;
        case 41: maskIndex = 196; break;
        case 42: maskIndex = 137; break;
        case 43: maskIndex = 59; break;
        case 44: maskIndex = 17; break;
        case 45: maskIndex = 187; break;
        case 46: maskIndex = 83; break;
        case 47: maskIndex = 31; break;
        case 48: maskIndex = 246; break;
        case 49: maskIndex = 52; break;
        case 50: maskIndex = 111; break;
        case 51: maskIndex = 217; break;
        case 52: maskIndex = 243; break;
        case 53: maskIndex = 117; break;
        case 54: maskIndex = 103; break;
        case 55: maskIndex = 145; break;
        case 56: maskIndex = 232; break;
        case 57: maskIndex = 152; break;
        case 58: maskIndex = 45; break;
        case 59: maskIndex = 188; break;
        case 60: maskIndex = 8; break;
        case 61: maskIndex = 150; break;
        case 62: maskIndex = 90; break;
        case 63: maskIndex = 86; break;
        case 64: maskIndex = 164; break;
        case 65: maskIndex = 203; break;
        case 66: maskIndex = 186; break;
        case 67: maskIndex = 193; break;
        case 68: maskIndex = 248; break;
        case 69: maskIndex = 129; break;
        case 70: maskIndex = 51; break;
        case 71: maskIndex = 13; break;
        case 72: maskIndex = 107; break;
        case 73: maskIndex = 153; break;
        case 74: maskIndex = 255; break;
        case 75: maskIndex = 28; break;
        case 76: maskIndex = 169; break;
        case 77: maskIndex = 149; break;
        case 78: maskIndex = 50; break;
        case 79: maskIndex = 183; break;
        case 80: maskIndex = 21; break;
        case 81: maskIndex = 123; break;
        case 82: maskIndex = 35; break;
        case 83: maskIndex = 195; break;
        case 84: maskIndex = 222; break;
        case 85: maskIndex = 54; break;
        case 86: maskIndex = 47; break;
        case 87: maskIndex = 39; break;
        case 88: maskIndex = 56; break;
        case 89: maskIndex = 74; break;
        case 90: maskIndex = 184; break;
        case 91: maskIndex = 146; break;
        case 92: maskIndex = 173; break;
        case 93: maskIndex = 126; break;
        case 94: maskIndex = 98; break;
        case 95: maskIndex = 62; break;
        case 96: maskIndex = 41; break;
        case 97: maskIndex = 194; break;
        case 98: maskIndex = 170; break;
        case 99: maskIndex = 18; break;
        case 100: maskIndex = 65; break;
        case 101: maskIndex = 84; break;
        case 102: maskIndex = 89; break;
        case 103: maskIndex = 27; break;
        case 104: maskIndex = 40; break;
        case 105: maskIndex = 85; break;
        case 106: maskIndex = 254; break;
        case 107: maskIndex = 220; break;
        case 108: maskIndex = 132; break;
        case 109: maskIndex = 42; break;
        case 110: maskIndex = 77; break;
        case 111: maskIndex = 79; break;
        case 112: maskIndex = 155; break;
        case 113: maskIndex = 127; break;
        case 114: maskIndex = 140; break;
        case 115: maskIndex = 120; break;
        case 116: maskIndex = 22; break;
        case 117: maskIndex = 218; break;
        case 118: maskIndex = 141; break;
        case 119: maskIndex = 38; break;
        case 120: maskIndex = 116; break;
        case 121: maskIndex = 133; break;
        case 122: maskIndex = 177; break;
        case 123: maskIndex = 237; break;
        case 124: maskIndex = 69; break;
        case 125: maskIndex = 34; break;
        case 126: maskIndex = 213; break;
        case 127: maskIndex = 63; break;
        case 128: maskIndex = 167; break;
        case 129: maskIndex = 131; break;
        case 130: maskIndex = 75; break;
        case 131: maskIndex = 136; break;
        case 132: maskIndex = 242; break;
        case 133: maskIndex = 95; break;
        case 134: maskIndex = 154; break;
        case 135: maskIndex = 88; break;
        case 136: maskIndex = 12; break;
        case 137: maskIndex = 122; break;
        case 138: maskIndex = 178; break;
        case 139: maskIndex = 66; break;
        case 140: maskIndex = 251; break;
        case 141: maskIndex = 25; break;
        case 142: maskIndex = 101; break;
        case 143: maskIndex = 135; break;
        case 144: maskIndex = 160; break;
        case 145: maskIndex = 171; break;
        case 146: maskIndex = 138; break;
        case 147: maskIndex = 76; break;
        case 148: maskIndex = 207; break;
        case 149: maskIndex = 227; break;
        case 150: maskIndex = 87; break;
        case 151: maskIndex = 225; break;
        case 152: maskIndex = 55; break;
        case 153: maskIndex = 181; break;
        case 154: maskIndex = 2; break;
        case 155: maskIndex = 125; break;
        case 156: maskIndex = 104; break;
        case 157: maskIndex = 24; break;
        case 158: maskIndex = 124; break;
        case 159: maskIndex = 168; break;
        case 160: maskIndex = 113; break;
        case 161: maskIndex = 216; break;
        case 162: maskIndex = 185; break;
        case 163: maskIndex = 197; break;
        case 164: maskIndex = 244; break;
        case 165: maskIndex = 10; break;
        case 166: maskIndex = 163; break;
        case 167: maskIndex = 202; break;
        case 168: maskIndex = 43; break;
        case 169: maskIndex = 192; break;
        case 170: maskIndex = 33; break;
        case 171: maskIndex = 81; break;
        case 172: maskIndex = 230; break;
        case 173: maskIndex = 115; break;
        case 174: maskIndex = 14; break;
        case 175: maskIndex = 240; break;
        case 176: maskIndex = 99; break;
        case 177: maskIndex = 94; break;
        case 178: maskIndex = 211; break;
        case 179: maskIndex = 205; break;
        case 180: maskIndex = 6; break;
        case 181: maskIndex = 144; break;
        case 182: maskIndex = 4; break;
        case 183: maskIndex = 11; break;
        case 184: maskIndex = 80; break;
        case 185: maskIndex = 67; break;
        case 186: maskIndex = 32; break;
        case 187: maskIndex = 148; break;
        case 188: maskIndex = 0; break;
        case 189: maskIndex = 175; break;
        case 190: maskIndex = 224; break;
        case 191: maskIndex = 16; break;
        case 192: maskIndex = 82; break;
        case 193: maskIndex = 61; break;
        case 194: maskIndex = 229; break;
        case 195: maskIndex = 44; break;
        case 196: maskIndex = 121; break;
        case 197: maskIndex = 119; break;
        case 198: maskIndex = 234; break;
        case 199: maskIndex = 73; break;
        case 200: maskIndex = 46; break;
        case 201: maskIndex = 96; break;
        case 202: maskIndex = 236; break;
        case 203: maskIndex = 106; break;
        case 204: maskIndex = 139; break;
        case 205: maskIndex = 23; break;
        case 206: maskIndex = 60; break;
        case 207: maskIndex = 191; break;
        case 208: maskIndex = 239; break;
        case 209: maskIndex = 72; break;
        case 210: maskIndex = 219; break;
        case 211: maskIndex = 29; break;
        case 212: maskIndex = 48; break;
        case 213: maskIndex = 92; break;
        case 214: maskIndex = 235; break;
        case 215: maskIndex = 250; break;
        case 216: maskIndex = 143; break;
        case 217: maskIndex = 165; break;
        case 218: maskIndex = 201; break;
        case 219: maskIndex = 70; break;
        case 220: maskIndex = 157; break;
        case 221: maskIndex = 162; break;
        case 222: maskIndex = 49; break;
        case 223: maskIndex = 223; break;
        case 224: maskIndex = 214; break;
        case 225: maskIndex = 151; break;
        case 226: maskIndex = 114; break;
        case 227: maskIndex = 253; break;
        case 228: maskIndex = 200; break;
        case 229: maskIndex = 182; break;
        case 230: maskIndex = 112; break;
        case 231: maskIndex = 108; break;
        case 232: maskIndex = 128; break;
        case 233: maskIndex = 20; break;
        case 234: maskIndex = 102; break;
        case 235: maskIndex = 93; break;
        case 236: maskIndex = 189; break;
        case 237: maskIndex = 58; break;
        case 238: maskIndex = 180; break;
        case 239: maskIndex = 166; break;
        case 240: maskIndex = 206; break;
        case 241: maskIndex = 221; break;
        case 242: maskIndex = 97; break;
        case 243: maskIndex = 57; break;
        case 244: maskIndex = 161; break;
        case 245: maskIndex = 19; break;
        case 246: maskIndex = 226; break;
        case 247: maskIndex = 1; break;
        case 248: maskIndex = 233; break;
        case 249: maskIndex = 198; break;
        case 250: maskIndex = 210; break;
        case 251: maskIndex = 109; break;
        case 252: maskIndex = 190; break;
        case 253: maskIndex = 172; break;
        case 254: maskIndex = 64; break;
        case 255: maskIndex = 91; break;
        }
        
        int delta = base - maskIndex;
        if (delta < 0) delta += 0x100;
        
        int mask = keyDelta - maskIndex;
        if (mask < 0) mask += 0x100;
        
        for (int i = 0; i < text.length; i++) {
        	if (i % 2 == 0) {
        		text[i] = (char)(text[i] ^ delta);
                delta = (((delta >>> 3) | (delta << 5)) ^ text[i]) & 0xFF;
        	} else {
        		text[i] = (char)(text[i] ^ mask);
                mask = (((mask >>> 3) | (mask << 5)) ^ text[i]) & 0xFF;
        	}
        }    
        decodedStrings[packageId] = new String(text).intern();
        return decodedStrings[packageId];
    }
}
