/*
 * Wraps one protocol session. The constructor derives a timeout policy from the settings, has the
 * factory create the connection, and ties that connection to a SessionState and to the scheduler's
 * dispatcher. sendControl starts the session through that state. stop shuts it down and reports
 * the outcome by throwing. transmit sends frames with an optional lag-checked timestamp and
 * records how long each send took. Other classes in the package reach the private fields and
 * transmit through the static accessors at the end.
 */
package com.soldanor.internal.session;

import com.soldanor.listener.CloseReason;
import com.soldanor.listener.Settings;
import com.soldanor.init.LongValue;
import com.soldanor.session.listener.SessionContext;
import com.soldanor.session.listener.SessionHandler;
import com.soldanor.internal.connection.SessionFactory;
import com.soldanor.protocol.ConnectionException;
import com.soldanor.session.SessionException;
import com.soldanor.session.SessionListener;
import com.soldanor.session.scheduling.ConnectionInfo;
import com.soldanor.session.scheduling.OutboundFrame;
import com.soldanor.session.scheduling.Scheduler;
import com.soldanor.session.scheduling.SessionPolicy;
import com.soldanor.scheduling.ThreadFlags;
import com.soldanor.subscriptions.ConnectionSettings;
import com.soldanor.subscriptions.errors.SubscriptionException;
import com.soldanor.util.MessageOperations;
import com.soldanor.util.MimeType;

public class SessionController {
    private final SessionOptions         options;
    private final MimeType               timer;
    private final SessionState           state;
    private final SessionContext         connection;

    /**
     * Field initializers run before the constructor body, so when attach receives this, options,
     * state and connection are still unset.
     */
    public final Reporter                reporter = Reporter.attach(Reporter.class, this);
    private final RequestQueue           requests = RequestQueue.attach(RequestQueue.class, this);

    /**
     * Computed once when the class loads; transmit treats -1 as turning the lag check off.
     */
    private static final long lagThresholdMillis  = LongValue.read(decode(""), 1400L);

    public SessionController(Scheduler scheduler, SessionFactory factory, Settings settings, ConnectionSettings tcp, boolean streaming,
            SessionOptions opts, long lag, long period, MimeType timer) {
        // An unbounded options object makes the policy's ignore flag true.
        boolean ignore = !opts.isBounded();

        long idle = MessageOperations.toMillis(settings.idleTimeout);
        long late = MessageOperations.toMillis(settings.lagTimeout);

        ThreadFlags status = new ThreadFlags(new ConnectionInfo(tcp.getTimeouts()),
                new SessionPolicy(tcp, lag, idle, late, period, ignore));

        // The connection must exist before SessionState and the dispatcher binding, which both use
        // it.
        connection = factory.createSession(tcp, streaming, opts, status);
        state = new SessionState(scheduler, connection);

        options = opts;
        this.timer = MimeType.wrap(timer, 1000);

        connection.bindDispatcher(scheduler.getDispatcher());
    }

    // Decodes an XOR-encoded string.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        if (chars.length > 0)
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 89;
                    break;
                case 4:
                    key = 121;
                    break;
                case 5:
                    key = 118;
                    break;
                default:
                    key = 13;
                    break;
            }
            // Each char is XORed with 96 XOR a key chosen by its index modulo 7, so the key
            // sequence repeats every seven characters.
            chars[i] = (char) (chars[i] ^ (96 ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public final String getSessionId() {
        return state.info.sessionId();
    }

    public final boolean isStreaming() {
        return state.info.isStreaming();
    }

    public final boolean isReady() {
        return connection.getRequest().isOpen();
    }

    public ThreadFlags getOutbound() {
        return connection.getStatus();
    }

    public CloseReason getDelivery() {
        return state.getCloseReason();
    }

    public SessionListener getListener() {
        return state.getListener();
    }

    public final void sendControl(Long timeout, boolean reset) throws SessionException, SubscriptionException {
        // A fresh SessionHandler is built on every call and handed to the state with the
        // connection's current request and status.
        state.start(new SessionHandler(this, null), connection.getRequest(), connection.getStatus(), timeout, reset);
    }

    public final void stop(boolean close) throws ConnectionException {
        // Read before state.stop runs, so it reflects whether a stop was already under way.
        boolean remove = state.isStopping();

        try {
            // A stop already in progress forces close to true; the state's return value then
            // decides whether a close is signalled.
            close = state.stop(close || remove);

            try {
                // Runs before either exception is thrown, so the connection is reset on every path
                // that gets past state.stop.
                connection.reset();

                if (close)
                    throw new ConnectionException(false);
            } catch (ConnectionException e) {
                throw passThrough(e);
            }

            try {
                // Only reached when close was false; if both close and remove hold, only the
                // ConnectionException(false) escapes.
                if (remove)
                    throw new ConnectionException(true);
            } catch (ConnectionException e) {
                throw passThrough(e);
            }
        } catch (ConnectionException e) {
            throw passThrough(e);
        }
    }

    private static ConnectionException passThrough(ConnectionException e) {
        return e;
    }

    private void transmit(OutboundFrame message) {
        long stamp = -1;

        // Untimed options leave stamp at -1, so the frame goes out without a timestamp.
        if (options.isTimed()) {
            assert (connection.getStatus().window.isValid());

            stamp = connection.getStatus().window.getTimestamp();
            long late = MessageOperations.durationMillis(MessageOperations.subtract(stamp, options.getLagTimeout()));

            // Example: with a threshold of 1400 and late at 2000, stamp is reset to -1 and the
            // stale timestamp is dropped; late at 900 keeps it.
            if (late > lagThresholdMillis && lagThresholdMillis != -1)
                stamp = -1;
        }

        // Start timer.
        long point = options.currentTime();

        connection.send(message, stamp);

        // Finish timer.
        long lapse = MessageOperations.subtract(options.currentTime(), point);

        state.recordDelay(lapse);
    }

    /**
     * These static accessors let other classes in the package read the private fields and call
     * transmit without making them public.
     */
    static SessionOptions getOptions(SessionController obj) {
        return obj.options;
    }

    static MimeType getTimer(SessionController obj) {
        return obj.timer;
    }

    static SessionState getState(SessionController obj) {
        return obj.state;
    }

    static SessionContext getConnection(SessionController obj) {
        return obj.connection;
    }

    static RequestQueue getRequests(SessionController obj) {
        return obj.requests;
    }

    static void transmitOn(SessionController obj, OutboundFrame message) {
        obj.transmit(message);
    }
}
