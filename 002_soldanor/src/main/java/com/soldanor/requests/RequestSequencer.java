package com.soldanor.requests;

import com.soldanor.adapters.metadata.AdapterSet;
import com.soldanor.adapters.metadata.IMetadataProvider;
import com.soldanor.adapters.metadata.MetadataFailureException;
import com.soldanor.adapters.metadata.MetadataLimitException;
import com.soldanor.adapters.metadata.MetadataProviderError;
import com.soldanor.adapters.metadata.MetadataStateException;
import com.soldanor.metadata.remote.SchemaRegistry;
import com.soldanor.engine.FailureReport;
import com.soldanor.engine.logging.CommonLoggers;
import com.soldanor.engine.logging.LoggerProvider;
import com.soldanor.engine.worker.Scheduler;
import com.soldanor.engine.worker.Worker;
import com.soldanor.init.SystemProperties;
import com.soldanor.interfaces.metadata.CreditsException;
import com.soldanor.interfaces.metadata.NotificationException;
import com.soldanor.messages.MessageError;
import com.soldanor.messages.MessageRequest;
import com.soldanor.messages.errors.MessageRejectedException;
import com.soldanor.session.CreditsRefusal;
import com.soldanor.session.SessionStateException;
import com.soldanor.subscription.SessionContext;
import com.soldanor.session.processing.RequestProcessor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

public class RequestSequencer {
    private final SessionContext context;
    private final Worker worker;
    private RequestProcessor processor;
    private HashMap<String, SequenceState> sequences;
    private static Scheduler scheduler;
    private static final CommonLoggers loggers;
    private static long pendingTimeout;
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    static {
        String[] strings = new String[46];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0019';
        int position = -1;
        int key = 45;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 25;
                        break;
                    case 1:
                        mask = 97;
                        break;
                    case 2:
                        mask = 61;
                        break;
                    case 3:
                        mask = 5;
                        break;
                    case 4:
                        mask = 63;
                        break;
                    case 5:
                        mask = 122;
                        break;
                    default:
                        mask = 45;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0005';
            position = -1;
            key = 70;
            lastBlock = true;
        }
        encodedStrings = strings;
        decodedStrings = new String[46];
        scheduler = new Scheduler(decryptString(-18681, 7645));
        loggers = LoggerProvider.getLoggers(decryptString(-18663, 12191));
        pendingTimeout = SystemProperties.getLong(decryptString(-18661, 6380), 30000L);
    }

    public RequestSequencer(SessionContext context) {
        this.context = context;
        AdapterSet adapterSet = context.getAdapterSet();
        SchemaRegistry registry = SchemaRegistry.getInstance();
        this.worker = registry.getWorker(adapterSet);
    }

    private SequenceState getSequenceState(String name, boolean startsAtZero) {
        if (this.sequences == null) {
            this.sequences = new HashMap<>();
        }

        SequenceState state = this.sequences.get(name);
        if (state == null) {
            state = new SequenceState(null);
            state.name = name;
            state.lastProgressive = startsAtZero ? -1 : 0;
            this.sequences.put(name, state);
        }
        return state;
    }

    public void submit(MessageRequest request, Long timeout, boolean needsAck, RequestProcessor processor)
            throws MessageRejectedException {
        LoggerProvider logger = loggers.derive(request.logger);
        request.logger = logger;
        synchronized (this) {
            if (this.processor == null) {
                this.processor = processor;
            }

            SequenceState state = this.getSequenceState(request.getSequence(), request.startsAtZero());
            Integer progressive = request.getProgressive();
            if (!request.isUnordered()) {
                assert progressive != null;
                int value = progressive;
                if (value < state.lastProgressive) {
                    logger.warn(decryptString(-18660, 12540) + this.sequenceLabel(state.name, value)
                            + decryptString(-18686, -21781));
                    throw new MessageRejectedException(decryptString(-18664, 22379), MessageError.OBSOLETE);
                }

                if (value == state.lastProgressive) {
                    logger.warn(decryptString(-18658, -3873) + this.sequenceLabel(state.name, value)
                            + decryptString(-18682, -18854));
                    throw new MessageRejectedException(decryptString(-18662, -16185), MessageError.DUPLICATE);
                }

                // The next expected message is dispatched at once when nothing else runs on the sequence.
                if (value == state.lastProgressive + 1 && !state.busy) {
                    state.busy = true;
                    state.inFlight = true;
                    this.worker.execute(new SequencedSendTask(this, request, state, needsAck,
                            decryptString(-18670, -22282)));
                    return;
                }

                if (value <= state.lastProgressive + 1) {
                    assert value == state.lastProgressive + 1 && state.busy;
                    if (state.inFlight) {
                        logger.warn(decryptString(-18684, -28347) + this.sequenceLabel(state.name, value)
                                + decryptString(-18639, -3311));
                        throw new MessageRejectedException(decryptString(-18672, -17817), MessageError.DUPLICATE);
                    }
                }

                long wait;
                if (timeout == null) {
                    wait = pendingTimeout;
                } else if (timeout > pendingTimeout) {
                    logger.debug(decryptString(-18637, 22559) + timeout + decryptString(-18627, -25801)
                            + this.sequenceLabel(state.name, value) + decryptString(-18683, -4864) + pendingTimeout
                            + decryptString(-18667, -12791));
                    wait = pendingTimeout;
                } else if (timeout < 0L) {
                    wait = pendingTimeout;
                } else {
                    wait = timeout;
                }

                if (!addPending(request, state, needsAck, wait)) {
                    logger.warn(decryptString(-18684, -28347) + this.sequenceLabel(state.name, value)
                            + decryptString(-18631, 6087));
                    throw new MessageRejectedException(decryptString(-18672, -17817), MessageError.DUPLICATE);
                }

                this.scheduleAfter(state, wait);
                if (!state.busy) {
                    logger.info(decryptString(-18685, -25953) + this.sequenceLabel(state.name, value)
                            + decryptString(-18671, 990) + wait + decryptString(-18630, 18989));
                } else {
                    logger.debug(decryptString(-18678, -3693) + this.sequenceLabel(state.name, value)
                            + decryptString(-18666, 6559) + wait + decryptString(-18630, 18989));
                }
                return;
            }

            if (progressive != null) {
                int value = progressive;
                if (value < state.lastProgressive) {
                    logger.warn(decryptString(-18687, -6165) + this.sequenceLabel(state.name, value)
                            + decryptString(-18635, -26403));
                    throw new MessageRejectedException(decryptString(-18638, 28696), MessageError.OBSOLETE);
                }

                if (value == state.lastProgressive) {
                    logger.warn(decryptString(-18684, -28347) + this.sequenceLabel(state.name, value)
                            + decryptString(-18636, -20145));
                    throw new MessageRejectedException(decryptString(-18672, -17817), MessageError.DUPLICATE);
                }

                boolean inserted = insertPending(request, state);
                if (!inserted) {
                    logger.warn(decryptString(-18684, -28347) + this.sequenceLabel(state.name, value)
                            + decryptString(-18669, 21930));
                    throw new MessageRejectedException(decryptString(-18672, -17817), MessageError.DUPLICATE);
                }

                this.scheduleRetry(state);
            }

            this.worker.execute(new SendTask(this, request, needsAck));
        }
    }

    // Keeps the pending list in ascending progressive order.
    private static boolean addPending(MessageRequest request, SequenceState state, boolean needsAck, long wait) {
        assert request.getProgressive() != null;
        int value = request.getProgressive();
        assert value > state.lastProgressive + 1 || (value == state.lastProgressive + 1 && state.busy);

        if (SequenceState.getPending(state) == null) {
            SequenceState.setPending(state, new LinkedList());
        }
        PendingRequest entry = new PendingRequest(null);
        entry.request = request;
        entry.needsAck = needsAck;
        entry.deadline = System.currentTimeMillis() + wait;
        if (SequenceState.getPending(state).isEmpty()) {
            SequenceState.getPending(state).add(entry);
            return true;
        }
        if (((PendingRequest) SequenceState.getPending(state).getLast()).getProgressive() < value) {
            SequenceState.getPending(state).addLast(entry);
            return true;
        }
        ListIterator iterator = SequenceState.getPending(state).listIterator();
        while (iterator.hasNext()) {
            PendingRequest current = (PendingRequest) iterator.next();
            if (current.getProgressive() == value) {
                return false;
            }

            if (current.getProgressive() > value) {
                iterator.previous();
                break;
            }
        }

        iterator.add(entry);
        return true;
    }

    // Keeps the list of seen progressives in descending order.
    private static boolean insertPending(MessageRequest request, SequenceState state) {
        assert request.getProgressive() != null;
        int value = request.getProgressive();
        if (SequenceState.getPending(state) == null) {
            SequenceState.setPending(state, new LinkedList());
        }
        if (value == state.lastProgressive + 1 && SequenceState.getPending(state).isEmpty()) {
            state.lastProgressive++;
            return true;
        }
        PendingRequest entry = new PendingRequest(null);
        entry.request = new MessageRequest(null, request.getSequence(), request.isUnordered(),
                request.getProgressive(), request.startsAtZero(), request.logger);
        entry.deadline = System.currentTimeMillis() + pendingTimeout;
        ListIterator iterator = SequenceState.getPending(state).listIterator();
        while (iterator.hasNext()) {
            PendingRequest current = (PendingRequest) iterator.next();
            if (current.getProgressive() == value) {
                return false;
            }

            if (current.getProgressive() < value) {
                iterator.previous();
                break;
            }

            if (current.deadline < entry.deadline) {
                entry.deadline = current.deadline;
            }
        }

        iterator.add(entry);
        return true;
    }

    private boolean flushExpired(SequenceState state) {
        long now = System.currentTimeMillis();

        while (!SequenceState.getPending(state).isEmpty()) {
            PendingRequest last = (PendingRequest) SequenceState.getPending(state).getLast();
            if (last.deadline >= now) {
                return false;
            }

            this.reportSequenceGap(state.name, last.getProgressive(), state.lastProgressive + 1, last.request.logger);
            SequenceState.getPending(state).removeLast();
            state.lastProgressive = last.getProgressive();
        }
        return true;
    }

    private void scheduleRetry(SequenceState state) {
        if (!this.flushExpired(state)) {
            if (!state.busy) {
                scheduler.schedule(new RetryTask(this, state), pendingTimeout / 2L);
                state.busy = true;
            }
        }
    }

    private void scheduleAfter(SequenceState state, long delay) {
        scheduler.schedule(new TimeoutTask(this, state), delay);
    }

    private void onError(SequenceState state, Throwable error) {
        this.processor.getSession().getLogger().log(decryptString(-18675, 30000), error);
        synchronized (this) {
            assert state.busy;

            state.busy = false;
            state.lastProgressive++;
            state.inFlight = false;
            this.scheduleAfter(state, pendingTimeout);
        }
    }

    private PendingRequest takeNextPending(SequenceState state) {
        PendingRequest first;
        int expected;
        synchronized (this) {
            assert state.busy;
            if (state.inFlight) {
                state.lastProgressive++;
                state.inFlight = false;
            }
            if (SequenceState.getPending(state) == null) {
                state.busy = false;
                return null;
            }

            if (SequenceState.getPending(state).isEmpty()) {
                SequenceState.setPending(state, null);
                state.busy = false;
                return null;
            }

            first = (PendingRequest) SequenceState.getPending(state).getFirst();
            expected = state.lastProgressive + 1;
            assert first.getProgressive() >= expected;
            if (first.getProgressive() > expected) {
                if (first.deadline > System.currentTimeMillis()) {
                    state.busy = false;
                    return null;
                }
                state.lastProgressive = first.getProgressive() - 1;
            }
            assert first.getProgressive() == state.lastProgressive + 1;
            SequenceState.getPending(state).removeFirst();
            assert state.busy;
            state.inFlight = true;
        }
        this.reportSequenceGap(state.name, first.getProgressive(), expected, first.request.logger);
        return first;
    }

    private void reportSequenceGap(String sequence, int reached, int expected, LoggerProvider logger) {
        int gap = reached - expected;
        if (gap > 0) {
            if (gap == 1) {
                logger.warn(decryptString(-18677, -3049) + this.sequenceLabel(sequence, expected)
                        + decryptString(-18688, -4805));
                this.processor.notifyOutcome(sequence, expected, MessageError.LOST_ONE);
                return;
            }

            logger.warn(decryptString(-18626, 6898) + this.sequenceLabel(sequence, expected)
                    + decryptString(-18665, -32403) + this.sequenceLabel(sequence, reached - 1)
                    + decryptString(-18657, -5048));
            this.processor.notifyOutcome(sequence, reached - 1, MessageError.lost(gap));
        }
    }

    private RequestOutcome sendRequest(MessageRequest request, boolean needsAck, String source)
            throws MetadataFailureException, MetadataStateException, MetadataLimitException {
        LoggerProvider logger = request.logger;
        String sequence = request.getSequence();
        Integer progressive = request.getProgressive();

        RequestOutcome outcome;
        try {
            logger.debug(decryptString(-18632, -7263) + source + decryptString(-18674, 19518)
                    + this.sequenceLabel(sequence, progressive));
            if (needsAck) {
                assert progressive != null;

                outcome = this.processor.sendWithAck(request);
            } else {
                outcome = this.processor.send(request);
            }

            outcome.addListener(new OutcomeListener(this, outcome, logger, source, sequence, progressive, needsAck));
            return outcome;
        } catch (SessionStateException error) {
            logger.info(decryptString(-18679, -13874) + source + decryptString(-18676, 4476)
                    + this.sequenceLabel(sequence, progressive) + decryptString(-18668, -27142) + error.getMessage()
                    + "");
            outcome = new RequestOutcome(this.processor.getSession().getId());
            outcome.complete();
            return outcome;
        }
    }

    public RequestOutcome subscribe(MessageRequest request, String sessionId, boolean deriveLogger)
            throws MetadataFailureException, MetadataLimitException {
        LoggerProvider logger;
        if (deriveLogger) {
            logger = loggers.derive(request.logger);
        } else {
            logger = request.logger;
        }

        IMetadataProvider metadata = this.context.getMetadataProvider();
        if (logger.isDebugEnabled()) {
            logger.debug(decryptString(-18680, 21878) + request.getPayload().summary(1000));
        }

        RequestOutcome outcome = new RequestOutcome(sessionId);
        if (metadata.supportsAsyncNotification()) {
            NotificationCallback callback = new NotificationCallback(this, outcome, logger);

            try {
                metadata.notifyUserMessageAsync(this.context.getUser(), sessionId, request.getPayload().getText(),
                        callback);
            } catch (MetadataProviderError error) {
                outcome.fail(error);
            }

            return outcome;
        }

        try {
            metadata.notifyUserMessage(this.context.getUser(), sessionId, request.getPayload().getText());
            outcome.complete();
        } catch (CreditsException error) {
            int clientErrorCode = error.getClientErrorCode();
            String clientErrorMsg = error.getClientErrorMsg();
            outcome.refuse(new CreditsRefusal(this.context.getUser(), error.getMessage(), clientErrorCode,
                    clientErrorMsg));
        } catch (NotificationException error) {
            logger.error(decryptString(-18629, 8327) + this.context.getAdapterSet() + decryptString(-18640, -711)
                    + error.getMessage());
            outcome.reject(new FailureReport(decryptString(-18673, 19096) + error.toString(), false));
        } catch (MetadataProviderError error) {
            outcome.fail(error);
        }

        return outcome;
    }

    private String sequenceLabel(String sequence, Integer progressive) {
        String sessionId = this.processor.getSession().getId();
        if (sequence.length() == 0) {
            assert progressive != null;
            return progressive + decryptString(-18659, 29923) + sessionId;
        } else if (progressive != null) {
            return sequence + "" + progressive + decryptString(-18625, -1787) + sessionId;
        } else {
            return sequence + decryptString(-18628, -31214) + sessionId;
        }
    }

    // Accessors used by the tasks and listeners of this package.
    static RequestOutcome runRequest(RequestSequencer sequencer, MessageRequest request, boolean needsAck,
            String source) throws MetadataFailureException, MetadataStateException, MetadataLimitException {
        return sequencer.sendRequest(request, needsAck, source);
    }

    static void retryPending(RequestSequencer sequencer, SequenceState state) {
        sequencer.scheduleRetry(state);
    }

    static RequestProcessor processorOf(RequestSequencer sequencer) {
        return sequencer.processor;
    }

    static PendingRequest nextPending(RequestSequencer sequencer, SequenceState state) {
        return sequencer.takeNextPending(state);
    }

    static void failPending(RequestSequencer sequencer, SequenceState state, Throwable error) {
        sequencer.onError(state, error);
    }

    static Worker workerOf(RequestSequencer sequencer) {
        return sequencer.worker;
    }

    static String sequenceLabelOf(RequestSequencer sequencer, String sequence, Integer progressive) {
        return sequencer.sequenceLabel(sequence, progressive);
    }

    static SessionContext contextOf(RequestSequencer sequencer) {
        return sequencer.context;
    }

    private static String decryptString(int id, int seed) {
        int index = (id ^ 0xffffb718) & 0xffff;
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int offset;
            switch (chars[0] & 0xff) {
                case 0:
                    offset = 244;
                    break;
                case 1:
                    offset = 101;
                    break;
                case 2:
                    offset = 17;
                    break;
                case 3:
                    offset = 211;
                    break;
                case 4:
                    offset = 97;
                    break;
                case 5:
                    offset = 249;
                    break;
                case 6:
                    offset = 168;
                    break;
                case 7:
                    offset = 21;
                    break;
                case 8:
                    offset = 240;
                    break;
                case 9:
                    offset = 180;
                    break;
                case 10:
                    offset = 86;
                    break;
                case 11:
                    offset = 163;
                    break;
                case 12:
                    offset = 79;
                    break;
                case 13:
                    offset = 37;
                    break;
                case 14:
                    offset = 233;
                    break;
                case 15:
                    offset = 246;
                    break;
                case 16:
                    offset = 71;
                    break;
                case 17:
                    offset = 5;
                    break;
                case 18:
                    offset = 26;
                    break;
                case 19:
                    offset = 98;
                    break;
                case 20:
                    offset = 58;
                    break;
                case 21:
                    offset = 223;
                    break;
                case 22:
                    offset = 202;
                    break;
                case 23:
                    offset = 114;
                    break;
                case 24:
                    offset = 178;
                    break;
                case 25:
                    offset = 214;
                    break;
                case 26:
                    offset = 224;
                    break;
                case 27:
                    offset = 105;
                    break;
                case 28:
                    offset = 147;
                    break;
                case 29:
                    offset = 204;
                    break;
                case 30:
                    offset = 158;
                    break;
                case 31:
                    offset = 177;
                    break;
                case 32:
                    offset = 238;
                    break;
                case 33:
                    offset = 24;
                    break;
                case 34:
                    offset = 175;
                    break;
                case 35:
                    offset = 222;
                    break;
                case 36:
                    offset = 172;
                    break;
                case 37:
                    offset = 13;
                    break;
                case 38:
                    offset = 218;
                    break;
                case 39:
                    offset = 235;
                    break;
                case 40:
                    offset = 91;
                    break;
                case 41:
                    offset = 63;
                    break;
                case 42:
                    offset = 45;
                    break;
                case 43:
                    offset = 69;
                    break;
                case 44:
                    offset = 176;
                    break;
                case 45:
                    offset = 203;
                    break;
                case 46:
                    offset = 193;
                    break;
                case 47:
                    offset = 188;
                    break;
                case 48:
                    offset = 170;
                    break;
                case 49:
                    offset = 62;
                    break;
                case 50:
                    offset = 44;
                    break;
                case 51:
                    offset = 75;
                    break;
                case 52:
                    offset = 3;
                    break;
                case 53:
                    offset = 243;
                    break;
                case 54:
                    offset = 66;
                    break;
                case 55:
                    offset = 232;
                    break;
                case 56:
                    offset = 160;
                    break;
                case 57:
                    offset = 88;
                    break;
                case 58:
                    offset = 118;
                    break;
                case 59:
                    offset = 157;
                    break;
                case 60:
                    offset = 35;
                    break;
                case 61:
                    offset = 182;
                    break;
                case 62:
                    offset = 239;
                    break;
                case 63:
                    offset = 226;
                    break;
                case 64:
                    offset = 230;
                    break;
                case 65:
                    offset = 55;
                    break;
                case 66:
                    offset = 52;
                    break;
                case 67:
                    offset = 72;
                    break;
                case 68:
                    offset = 93;
                    break;
                case 69:
                    offset = 174;
                    break;
                case 70:
                    offset = 138;
                    break;
                case 71:
                    offset = 197;
                    break;
                case 72:
                    offset = 36;
                    break;
                case 73:
                    offset = 252;
                    break;
                case 74:
                    offset = 64;
                    break;
                case 75:
                    offset = 208;
                    break;
                case 76:
                    offset = 130;
                    break;
                case 77:
                    offset = 237;
                    break;
                case 78:
                    offset = 151;
                    break;
                case 79:
                    offset = 70;
                    break;
                case 80:
                    offset = 102;
                    break;
                case 81:
                    offset = 248;
                    break;
                case 82:
                    offset = 25;
                    break;
                case 83:
                    offset = 80;
                    break;
                case 84:
                    offset = 194;
                    break;
                case 85:
                    offset = 129;
                    break;
                case 86:
                    offset = 77;
                    break;
                case 87:
                    offset = 132;
                    break;
                case 88:
                    offset = 153;
                    break;
                case 89:
                    offset = 234;
                    break;
                case 90:
                    offset = 110;
                    break;
                case 91:
                    offset = 29;
                    break;
                case 92:
                    offset = 19;
                    break;
                case 93:
                    offset = 245;
                    break;
                case 94:
                    offset = 103;
                    break;
                case 95:
                    offset = 8;
                    break;
                case 96:
                    offset = 39;
                    break;
                case 97:
                    offset = 108;
                    break;
                case 98:
                    offset = 31;
                    break;
                case 99:
                    offset = 145;
                    break;
                case 100:
                    offset = 68;
                    break;
                case 101:
                    offset = 201;
                    break;
                case 102:
                    offset = 173;
                    break;
                case 103:
                    offset = 78;
                    break;
                case 104:
                    offset = 16;
                    break;
                case 105:
                    offset = 229;
                    break;
                case 106:
                    offset = 191;
                    break;
                case 107:
                    offset = 205;
                    break;
                case 108:
                    offset = 96;
                    break;
                case 109:
                    offset = 4;
                    break;
                case 110:
                    offset = 161;
                    break;
                case 111:
                    offset = 196;
                    break;
                case 112:
                    offset = 148;
                    break;
                case 113:
                    offset = 164;
                    break;
                case 114:
                    offset = 192;
                    break;
                case 115:
                    offset = 53;
                    break;
                case 116:
                    offset = 47;
                    break;
                case 117:
                    offset = 169;
                    break;
                case 118:
                    offset = 162;
                    break;
                case 119:
                    offset = 111;
                    break;
                case 120:
                    offset = 212;
                    break;
                case 121:
                    offset = 146;
                    break;
                case 122:
                    offset = 127;
                    break;
                case 123:
                    offset = 250;
                    break;
                case 124:
                    offset = 10;
                    break;
                case 125:
                    offset = 107;
                    break;
                case 126:
                    offset = 206;
                    break;
                case 127:
                    offset = 251;
                    break;
                case 128:
                    offset = 73;
                    break;
                case 129:
                    offset = 41;
                    break;
                case 130:
                    offset = 227;
                    break;
                case 131:
                    offset = 137;
                    break;
                case 132:
                    offset = 46;
                    break;
                case 133:
                    offset = 48;
                    break;
                case 134:
                    offset = 81;
                    break;
                case 135:
                    offset = 254;
                    break;
                case 136:
                    offset = 228;
                    break;
                case 137:
                    offset = 149;
                    break;
                case 138:
                    offset = 184;
                    break;
                case 139:
                    offset = 28;
                    break;
                case 140:
                    offset = 154;
                    break;
                case 141:
                    offset = 126;
                    break;
                case 142:
                    offset = 104;
                    break;
                case 143:
                    offset = 40;
                    break;
                case 144:
                    offset = 253;
                    break;
                case 145:
                    offset = 18;
                    break;
                case 146:
                    offset = 60;
                    break;
                case 147:
                    offset = 156;
                    break;
                case 148:
                    offset = 207;
                    break;
                case 149:
                    offset = 117;
                    break;
                case 150:
                    offset = 38;
                    break;
                case 151:
                    offset = 30;
                    break;
                case 152:
                    offset = 7;
                    break;
                case 153:
                    offset = 150;
                    break;
                case 154:
                    offset = 6;
                    break;
                case 155:
                    offset = 209;
                    break;
                case 156:
                    offset = 135;
                    break;
                case 157:
                    offset = 171;
                    break;
                case 158:
                    offset = 195;
                    break;
                case 159:
                    offset = 200;
                    break;
                case 160:
                    offset = 57;
                    break;
                case 161:
                    offset = 183;
                    break;
                case 162:
                    offset = 121;
                    break;
                case 163:
                    offset = 140;
                    break;
                case 164:
                    offset = 67;
                    break;
                case 165:
                    offset = 61;
                    break;
                case 166:
                    offset = 167;
                    break;
                case 167:
                    offset = 2;
                    break;
                case 168:
                    offset = 90;
                    break;
                case 169:
                    offset = 20;
                    break;
                case 170:
                    offset = 217;
                    break;
                case 171:
                    offset = 124;
                    break;
                case 172:
                    offset = 152;
                    break;
                case 173:
                    offset = 216;
                    break;
                case 174:
                    offset = 225;
                    break;
                case 175:
                    offset = 9;
                    break;
                case 176:
                    offset = 27;
                    break;
                case 177:
                    offset = 241;
                    break;
                case 178:
                    offset = 125;
                    break;
                case 179:
                    offset = 155;
                    break;
                case 180:
                    offset = 123;
                    break;
                case 181:
                    offset = 144;
                    break;
                case 182:
                    offset = 74;
                    break;
                case 183:
                    offset = 115;
                    break;
                case 184:
                    offset = 23;
                    break;
                case 185:
                    offset = 119;
                    break;
                case 186:
                    offset = 141;
                    break;
                case 187:
                    offset = 109;
                    break;
                case 188:
                    offset = 247;
                    break;
                case 189:
                    offset = 215;
                    break;
                case 190:
                    offset = 95;
                    break;
                case 191:
                    offset = 12;
                    break;
                case 192:
                    offset = 106;
                    break;
                case 193:
                    offset = 32;
                    break;
                case 194:
                    offset = 34;
                    break;
                case 195:
                    offset = 42;
                    break;
                case 196:
                    offset = 87;
                    break;
                case 197:
                    offset = 82;
                    break;
                case 198:
                    offset = 51;
                    break;
                case 199:
                    offset = 143;
                    break;
                case 200:
                    offset = 187;
                    break;
                case 201:
                    offset = 231;
                    break;
                case 202:
                    offset = 85;
                    break;
                case 203:
                    offset = 112;
                    break;
                case 204:
                    offset = 11;
                    break;
                case 205:
                    offset = 83;
                    break;
                case 206:
                    offset = 94;
                    break;
                case 207:
                    offset = 14;
                    break;
                case 208:
                    offset = 122;
                    break;
                case 209:
                    offset = 76;
                    break;
                case 210:
                    offset = 100;
                    break;
                case 211:
                    offset = 65;
                    break;
                case 212:
                    offset = 131;
                    break;
                case 213:
                    offset = 120;
                    break;
                case 214:
                    offset = 136;
                    break;
                case 215:
                    offset = 242;
                    break;
                case 216:
                    offset = 220;
                    break;
                case 217:
                    offset = 54;
                    break;
                case 218:
                    offset = 99;
                    break;
                case 219:
                    offset = 92;
                    break;
                case 220:
                    offset = 255;
                    break;
                case 221:
                    offset = 33;
                    break;
                case 222:
                    offset = 189;
                    break;
                case 223:
                    offset = 84;
                    break;
                case 224:
                    offset = 236;
                    break;
                case 225:
                    offset = 59;
                    break;
                case 226:
                    offset = 116;
                    break;
                case 227:
                    offset = 221;
                    break;
                case 228:
                    offset = 49;
                    break;
                case 229:
                    offset = 15;
                    break;
                case 230:
                    offset = 179;
                    break;
                case 231:
                    offset = 213;
                    break;
                case 232:
                    offset = 185;
                    break;
                case 233:
                    offset = 56;
                    break;
                case 234:
                    offset = 113;
                    break;
                case 235:
                    offset = 1;
                    break;
                case 236:
                    offset = 219;
                    break;
                case 237:
                    offset = 22;
                    break;
                case 238:
                    offset = 43;
                    break;
                case 239:
                    offset = 133;
                    break;
                case 240:
                    offset = 142;
                    break;
                case 241:
                    offset = 134;
                    break;
                case 242:
                    offset = 190;
                    break;
                case 243:
                    offset = 128;
                    break;
                case 244:
                    offset = 166;
                    break;
                case 245:
                    offset = 0;
                    break;
                case 246:
                    offset = 199;
                    break;
                case 247:
                    offset = 186;
                    break;
                case 248:
                    offset = 89;
                    break;
                case 249:
                    offset = 210;
                    break;
                case 250:
                    offset = 181;
                    break;
                case 251:
                    offset = 165;
                    break;
                case 252:
                    offset = 139;
                    break;
                case 253:
                    offset = 159;
                    break;
                case 254:
                    offset = 50;
                    break;
                default:
                    offset = 198;
                    break;
            }
            int evenKey = (seed & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int position = 0; position < chars.length; position++) {
                if (position % 2 == 0) {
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
