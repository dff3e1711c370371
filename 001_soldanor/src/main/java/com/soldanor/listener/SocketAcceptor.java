/*
 * Accepts TCP connections on one configured port and hands each one to a plain or TLS connection
 * pipeline. The constructor builds the per-listener helpers and binds a non-blocking server
 * channel to a selector. start() activates the session manager and launches an acceptor thread
 * with two semaphores. acceptConnections runs the select loop, rejecting sockets over the session
 * limit or refused by ServerCore, and registering the rest with ConnectionRegistry.
 * handleConnection optionally reads a proxy header, then builds a TLS handshake chain or a plain
 * ConnectionRunner, unregistering the socket on failure.
 */
package com.soldanor.listener;

import com.soldanor.logging.LoggerAdapter;
import com.soldanor.common.ssl.SecureChannel;
import com.soldanor.core.ConnectionRegistry;
import com.soldanor.core.listeners.ListenerGroup;
import com.soldanor.core.log.ConnectionLog;
import com.soldanor.core.log.ConnectionLogFactory;
import com.soldanor.scheduler.ChannelFactory;
import com.soldanor.scheduler.ConnectionHost;
import com.soldanor.scheduler.Meter;
import com.soldanor.init.Logger2;
import com.soldanor.init.Strings;
import com.soldanor.metrics.MBeanLocator;
import com.soldanor.registry.ServerCore;
import com.soldanor.registry.SingletonHolder;
import com.soldanor.server.connection.ConnectionRunner;
import com.soldanor.server.connection.LimitExceededException;
import com.soldanor.proxy.socks.ProxyReplyReader;
import com.soldanor.proxy.socks.ProxiedAddress;
import com.soldanor.proxy.socks.ProxyProtocolException;
import com.soldanor.server.listener.selector.HostFactory;
import com.soldanor.selector.SelectorLoop;
import com.soldanor.server.listener.tls.HandshakeChannel;
import com.soldanor.server.listener.tls.TlsProxyHandler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Set;
import java.util.concurrent.Semaphore;

/**
 * One listening endpoint. Private state is reached from other classes in the package through the
 * static accessor methods at the end of the class, each taking the instance as its first argument.
 */
public class SocketAcceptor extends AcceptorBase {
    /**
     * Assigned by bindSocket; volatile so another thread reads the channel opened by the
     * constructor's bind.
     */
    private volatile ServerSocketChannel serverChannel;
    private final String description;
    /**
     * Selector loop created in bindSocket, where the server channel registers for OP_ACCEPT;
     * acceptConnections blocks on it.
     */
    private volatile SelectorLoop selector;
    private final ListenerAdapter listenerAdapter;
    private final ChannelFactory context;
    /**
     * Null for plain listeners. Volatile because setSslConfig can replace it while connections are
     * being handled; handleConnection reads it once per connection.
     */
    private volatile SslConfig sslConfig;

    private final ListenerGroup listenerGroup;
    private final SessionManager sessionManager;
    /**
     * Chosen in the constructor for secure listeners only and passed to every TlsProxyHandler;
     * stays null for plain listeners.
     */
    private final ConnectionHost protocolHandler;
    /**
     * Meter created by the ChannelFactory and passed to every select call.
     */
    private final Meter logger;

    /**
     * Log factories for the raw socket stage and the TLS stage, built in the static block after
     * the string tables exist.
     */
    protected static final ConnectionLogFactory plainFactory;
    protected static final ConnectionLogFactory sslFactory;

    /**
     * True when assertions are off for this class, from desiredAssertionStatus in the static
     * block.
     */
    static final boolean assertionsDisabled;
    /**
     * Read once at class load with a default of false; exposed through isNioEnabled.
     */
    private static final boolean nioEnabled;
    /**
     * Setting read once at class load with a default of 600, passed to ServerMonitor.start in the
     * constructor.
     */
    private static final int bindTimeout;
    /**
     * Fetched once from SingletonHolder during class initialisation.
     */
    private static final AcceptorHooks logCategory;

    // Decodes an entry of the string table and caches the result
    private static String decode(int key, int seed) {
        // Maps the key to a table slot with XOR and a 16-bit mask; for example -23294 is
        // 0xFFFFA502, and XOR with 0xFFFFA524 gives 0x26, slot 38 of the 44.
        int index = (key ^ 0xFFFFA524) & 0xFFFF;
        // A missing table entry yields an empty string, and nothing is cached for it.
        if (encodedStrings[index] == null) return "";
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int offset;
            // The low byte of the first char picks an offset; the cases cover 0 to 254 and the
            // default takes 255, so every byte value has one.
            switch (chars[0] & 0xFF) {
                case 0: offset = 210; break;
                case 1: offset = 106; break;
                case 2: offset = 98; break;
                case 3: offset = 211; break;
                case 4: offset = 154; break;
                case 5: offset = 155; break;
                case 6: offset = 86; break;
                case 7: offset = 230; break;
                case 8: offset = 147; break;
                case 9: offset = 177; break;
                case 10: offset = 117; break;
                case 11: offset = 201; break;
                case 12: offset = 73; break;
                case 13: offset = 127; break;
                case 14: offset = 128; break;
                case 15: offset = 244; break;
                case 16: offset = 13; break;
                case 17: offset = 91; break;
                case 18: offset = 18; break;
                case 19: offset = 243; break;
                case 20: offset = 162; break;
                case 21: offset = 208; break;
                case 22: offset = 100; break;
                case 23: offset = 202; break;
                case 24: offset = 225; break;
                case 25: offset = 134; break;
                case 26: offset = 203; break;
                case 27: offset = 191; break;
                case 28: offset = 80; break;
                case 29: offset = 33; break;
                case 30: offset = 212; break;
                case 31: offset = 46; break;
                case 32: offset = 111; break;
                case 33: offset = 87; break;
                case 34: offset = 12; break;
                case 35: offset = 241; break;
                case 36: offset = 180; break;
                case 37: offset = 38; break;
                case 38: offset = 205; break;
                case 39: offset = 190; break;
                case 40: offset = 56; break;
                case 41: offset = 62; break;
                case 42: offset = 17; break;
                case 43: offset = 64; break;
                case 44: offset = 50; break;
                case 45: offset = 24; break;
                case 46: offset = 197; break;
                case 47: offset = 209; break;
                case 48: offset = 133; break;
                case 49: offset = 6; break;
                case 50: offset = 118; break;
                case 51: offset = 222; break;
                case 52: offset = 240; break;
                case 53: offset = 164; break;
                case 54: offset = 189; break;
                case 55: offset = 219; break;
                case 56: offset = 217; break;
                case 57: offset = 54; break;
                case 58: offset = 184; break;
                case 59: offset = 142; break;
                case 60: offset = 188; break;
                case 61: offset = 37; break;
                case 62: offset = 246; break;
                case 63: offset = 221; break;
                case 64: offset = 238; break;
                case 65: offset = 22; break;
                case 66: offset = 235; break;
                case 67: offset = 52; break;
                case 68: offset = 30; break;
                case 69: offset = 35; break;
                case 70: offset = 114; break;
                case 71: offset = 253; break;
                case 72: offset = 165; break;
                case 73: offset = 248; break;
                case 74: offset = 228; break;
                case 75: offset = 32; break;
                case 76: offset = 74; break;
                case 77: offset = 66; break;
                case 78: offset = 49; break;
                case 79: offset = 75; break;
                case 80: offset = 146; break;
                case 81: offset = 83; break;
                case 82: offset = 158; break;
                case 83: offset = 139; break;
                case 84: offset = 19; break;
                case 85: offset = 198; break;
                case 86: offset = 11; break;
                case 87: offset = 130; break;
                case 88: offset = 187; break;
                case 89: offset = 72; break;
                case 90: offset = 47; break;
                case 91: offset = 181; break;
                case 92: offset = 28; break;
                case 93: offset = 48; break;
                case 94: offset = 7; break;
                case 95: offset = 166; break;
                case 96: offset = 27; break;
                case 97: offset = 135; break;
                case 98: offset = 112; break;
                case 99: offset = 21; break;
                case 100: offset = 182; break;
                case 101: offset = 120; break;
                case 102: offset = 93; break;
                case 103: offset = 25; break;
                case 104: offset = 251; break;
                case 105: offset = 103; break;
                case 106: offset = 138; break;
                case 107: offset = 199; break;
                case 108: offset = 176; break;
                case 109: offset = 206; break;
                case 110: offset = 69; break;
                case 111: offset = 213; break;
                case 112: offset = 186; break;
                case 113: offset = 39; break;
                case 114: offset = 249; break;
                case 115: offset = 175; break;
                case 116: offset = 45; break;
                case 117: offset = 92; break;
                case 118: offset = 174; break;
                case 119: offset = 63; break;
                case 120: offset = 14; break;
                case 121: offset = 96; break;
                case 122: offset = 3; break;
                case 123: offset = 255; break;
                case 124: offset = 42; break;
                case 125: offset = 78; break;
                case 126: offset = 61; break;
                case 127: offset = 60; break;
                case 128: offset = 172; break;
                case 129: offset = 57; break;
                case 130: offset = 88; break;
                case 131: offset = 119; break;
                case 132: offset = 239; break;
                case 133: offset = 236; break;
                case 134: offset = 193; break;
                case 135: offset = 143; break;
                case 136: offset = 185; break;
                case 137: offset = 40; break;
                case 138: offset = 151; break;
                case 139: offset = 16; break;
                case 140: offset = 8; break;
                case 141: offset = 85; break;
                case 142: offset = 116; break;
                case 143: offset = 148; break;
                case 144: offset = 125; break;
                case 145: offset = 41; break;
                case 146: offset = 77; break;
                case 147: offset = 152; break;
                case 148: offset = 200; break;
                case 149: offset = 23; break;
                case 150: offset = 0; break;
                case 151: offset = 237; break;
                case 152: offset = 105; break;
                case 153: offset = 104; break;
                case 154: offset = 71; break;
                case 155: offset = 232; break;
                case 156: offset = 99; break;
                case 157: offset = 150; break;
                case 158: offset = 226; break;
                case 159: offset = 207; break;
                case 160: offset = 195; break;
                case 161: offset = 204; break;
                case 162: offset = 123; break;
                case 163: offset = 161; break;
                case 164: offset = 70; break;
                case 165: offset = 90; break;
                case 166: offset = 36; break;
                case 167: offset = 2; break;
                case 168: offset = 254; break;
                case 169: offset = 173; break;
                case 170: offset = 192; break;
                case 171: offset = 29; break;
                case 172: offset = 122; break;
                case 173: offset = 215; break;
                case 174: offset = 234; break;
                case 175: offset = 178; break;
                case 176: offset = 68; break;
                case 177: offset = 58; break;
                case 178: offset = 55; break;
                case 179: offset = 44; break;
                case 180: offset = 115; break;
                case 181: offset = 141; break;
                case 182: offset = 229; break;
                case 183: offset = 132; break;
                case 184: offset = 231; break;
                case 185: offset = 81; break;
                case 186: offset = 121; break;
                case 187: offset = 247; break;
                case 188: offset = 242; break;
                case 189: offset = 131; break;
                case 190: offset = 51; break;
                case 191: offset = 170; break;
                case 192: offset = 43; break;
                case 193: offset = 144; break;
                case 194: offset = 102; break;
                case 195: offset = 196; break;
                case 196: offset = 4; break;
                case 197: offset = 223; break;
                case 198: offset = 108; break;
                case 199: offset = 233; break;
                case 200: offset = 136; break;
                case 201: offset = 214; break;
                case 202: offset = 137; break;
                case 203: offset = 79; break;
                case 204: offset = 160; break;
                case 205: offset = 101; break;
                case 206: offset = 216; break;
                case 207: offset = 179; break;
                case 208: offset = 53; break;
                case 209: offset = 124; break;
                case 210: offset = 168; break;
                case 211: offset = 59; break;
                case 212: offset = 218; break;
                case 213: offset = 5; break;
                case 214: offset = 34; break;
                case 215: offset = 153; break;
                case 216: offset = 194; break;
                case 217: offset = 171; break;
                case 218: offset = 156; break;
                case 219: offset = 20; break;
                case 220: offset = 113; break;
                case 221: offset = 129; break;
                case 222: offset = 107; break;
                case 223: offset = 15; break;
                case 224: offset = 224; break;
                case 225: offset = 159; break;
                case 226: offset = 157; break;
                case 227: offset = 82; break;
                case 228: offset = 183; break;
                case 229: offset = 26; break;
                case 230: offset = 76; break;
                case 231: offset = 252; break;
                case 232: offset = 109; break;
                case 233: offset = 67; break;
                case 234: offset = 31; break;
                case 235: offset = 145; break;
                case 236: offset = 10; break;
                case 237: offset = 110; break;
                case 238: offset = 1; break;
                case 239: offset = 95; break;
                case 240: offset = 97; break;
                case 241: offset = 140; break;
                case 242: offset = 227; break;
                case 243: offset = 220; break;
                case 244: offset = 149; break;
                case 245: offset = 9; break;
                case 246: offset = 89; break;
                case 247: offset = 250; break;
                case 248: offset = 163; break;
                case 249: offset = 94; break;
                case 250: offset = 84; break;
                case 251: offset = 126; break;
                case 252: offset = 65; break;
                case 253: offset = 167; break;
                case 254: offset = 169; break;
                default: offset = 245; break;
            }
            // Two 8-bit keys come from the seed's low and high bytes minus the offset, wrapped
            // into 0..255. Seed 11002 is 0x2AFA, giving bytes 250 and 42; with an offset of 210
            // they become 40 and 88 (42 - 210 + 256).
            int kh = (seed & 0xFF) - offset;
            if (kh < 0) {
                kh += 256;
            }
            // Masking to 16 bits before the shift makes negative seeds give a high byte in 0..255
            // as well.
            int kl = ((seed & 0xFFFF) >>> 8) - offset;
            if (kl < 0) {
                kl += 256;
            }
            // Even positions use kh and odd positions use kl, so each key advances only on its own
            // half of the chars.
            for (int i = 0; i < chars.length; i += 1) {
                if (i % 2 == 0) {
                    chars[i] ^= kh;
                    // Rotates the key right by 3 within 8 bits and mixes in the char just
                    // produced, so each step depends on all earlier output at that parity.
                    kh = ((kh >>> 3 | kh << 5) ^ chars[i]) & 0xFF;
                } else {
                    chars[i] ^= kl;
                    kl = ((kl >>> 3 | kl << 5) ^ chars[i]) & 0xFF;
                }
            }
            // Caches the interned result, so later calls for the same slot skip the loop.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

    /**
     * Builds the helpers and binds the port. Any IOException from the bind propagates out, so a
     * constructed acceptor always has an open, registered server channel.
     */
    public SocketAcceptor(Settings settings, Logger2 logProxy) throws IOException {
        super(settings);
        // Meter comes from the shared ChannelFactory instance.
        context = ChannelFactory.getInstance();
        logger = context.createMeter();

        if (settings.proxyProtocol && !assertionsDisabled && settings.initialReadSize != 0) {
            throw new AssertionError();
        }

        // Created for both modes, because acceptConnections and start always use it.
        sessionManager = new SessionManager(settings, logProxy);
        listenerAdapter = new ListenerAdapter(this);
        // Secure mode builds the SSL settings, starts a ServerMonitor and picks a connection host;
        // plain mode leaves those three fields null.
        if (settings.secure) {
            sslConfig = new SslConfig(settings, logProxy);
            mainLog.info(decode(-23294, 11002) + settings.monitor.getDescription() + decode(-23260, -21745));

            // The monitor name is a decoded prefix plus the port number; it is started with the
            // class-wide bindTimeout.
            ServerMonitor serverMonitor = new ServerMonitor(this, decode(-23236, -3019) + settings.port,
                    new LoggerAdapter(mainLog), settings);
            serverMonitor.start(settings.monitor, bindTimeout);

            // The profile's enhanced flag takes precedence over useAlternateHost; if neither
            // applies, the default host is used.
            if (settings.profile.enhanced) {
                protocolHandler = HostFactory.forEnhanced(logProxy);
            } else if (settings.useAlternateHost()) {
                protocolHandler = HostFactory.forAlternate(logProxy);
            } else {
                protocolHandler = HostFactory.forDefault(logProxy);
            }

            listenerGroup = sessionManager.createGroup(listenerAdapter, protocolHandler);
            // The description is also the event name handed to bindSocket and the acceptor
            // thread's name argument.
            description = decode(-23241, -30526) + settings.name + "";
        } else {
            sslConfig = null;
            protocolHandler = null;
            listenerGroup = null;
            description = decode(-23240, -25480) + settings.name + "";
        }
        // The listener adapter is registered as an MBean before the bind, whose failure throws
        // from the constructor.
        MBeanLocator.register(listenerAdapter);
        bindSocket(logProxy, description, true);
    }

    /**
     * Class-wide setup that only forwards to SessionManager.configure.
     */
    public static void initialize(Logger2 logProxy) {
        SessionManager.configure(logProxy);
    }

    /**
     * The session manager must be activated before the host and group are attached; both exist
     * only for secure listeners. The semaphores are handed to the new thread unchanged.
     */
    @Override
    public void start(Semaphore bindingSemaphore, Semaphore socketSemaphore, Logger2 log) {
        sessionManager.activate();
        if (protocolHandler != null) {
            sessionManager.attachHost(protocolHandler);
        }
        if (listenerGroup != null) {
            sessionManager.attachGroup(listenerGroup);
        }

        AcceptorThread t = new AcceptorThread(this, description, bindingSemaphore, socketSemaphore);
        t.start();
    }

    /**
     * Runs for the life of the listener and only returns by throwing ListenerException when select
     * fails. A startup handshake happens first: the binding permit is released, then a socket
     * permit is awaited without regard to interrupts.
     */
    private void acceptConnections(Semaphore bindingSemaphore, Semaphore socketSemaphore,
            SessionManager sessionMgr) throws ListenerException {

        // Either semaphore may be null, which skips that step.
        if (bindingSemaphore != null) {
            bindingSemaphore.release();
        }

        if (socketSemaphore != null) {
            socketSemaphore.acquireUninterruptibly();
        }

        final String eventName = decode(-23292, -24828) + config.name + "";

        // A disabled session manager is replaced by null, so every load update and limit check
        // below is skipped.
        sessionMgr = sessionMgr.isEnabled() ? sessionMgr : null;

        // Each pass blocks in select, then handles every selected key once.
        while (true) {

            try {
                // A select failure is logged and ends the loop with ListenerException.
                selector.select(null, null, logger);
            } catch (IOException e) {
                acceptLog.warn(decode(-23283, 29756) + config.name + decode(-23258, -16600), e);
                throw new ListenerException(failure);
            }

            // Keys are taken from the underlying java.nio Selector; they stay in this set until
            // the clear at the end of the pass.
            Set<SelectionKey> keys = selector.getSelector().selectedKeys();
            int justAccepted = 0;

            // Iterate through selected keys
            for (SelectionKey k : keys) {

                // A key that is cancelled or not ready to accept is logged and skipped, but the
                // load figure is still reported.
                if ( ! k.isValid() || ! k.isAcceptable()) {

                    acceptLog.warn(decode(-23239, -28747) + config.name + decode(-23293, -20420));

                    if (sessionMgr != null) {
                        sessionMgr.update(eventName, listenerAdapter.getLoad());
                    }

                    continue;
                }

                // Accept a new connection
                SocketChannel sc = null;
                // The only registered channel is the server channel, which the assert checks;
                // accept errors go to the inherited handler, and the loop moves to the next key.
                try {
                    ServerSocketChannel sch = (ServerSocketChannel) k.channel();
                    assert sch == serverChannel;
                    // A non-blocking accept returns null when no connection is pending; that case
                    // skips straight to the load update.
                    sc = sch.accept();
                } catch (IOException e) {
                    handleAcceptError(e);
                    continue;
                }


                // The load is reported before the limit check, so a session manager sees the count
                // that includes this socket.
                if (sc != null) {
                    if (sessionMgr != null) {
                        sessionMgr.update(eventName, listenerAdapter.getLoad());
                    }
                    // && binds tighter than ||, so the ServerCore address check applies even when
                    // there is no session manager. A failure on either side closes the socket at
                    // once.
                    if (sessionMgr != null && sessionMgr.isLimitReached()
                            || !ServerCore.acceptsConnection(sc.socket().getInetAddress())) {
                        // Despite its name, this counts rejected sockets; the total is logged once
                        // per select pass.
                        justAccepted++;
                        if (acceptLog.isDebugEnabled()) acceptLog.debug(decode(-23247, 31142) + config.name + decode(-23264, 27729));
                        try {
                            sc.close();
                        } catch (Throwable t) {
                            acceptLog.debug(decode(-23244, -5827) + config.name + "", t);
                        }
                        continue;
                    }

                    // Session manager is either not busy or was not enabled

                    ConnectionLog connectionlog;

                    // The first log is made from the raw socket with no proxied address; the TLS
                    // log is created later, once any proxy header has been read.
                    connectionlog = plainFactory.create(sc.socket(), null, config);

                    connectionlog.info(decode(-23262, -10446));

                    // The socket is registered before any handling; every failure path in
                    // handleConnection unregisters it.
                    ConnectionRegistry.INSTANCE.register(sc);
                    // With a proxy header expected, handling goes to the connection pool, so
                    // reading the header, which waits up to proxyProtocolTimeout, does not stall
                    // the accept loop. The current registry entry is passed along with the socket.
                    if (config.proxyProtocol) {
                        ConnectionRunner.POOLS.executor.execute(new DeferredConnectionTask(this,
                                ConnectionRegistry.INSTANCE.current(), decode(-23263, -23774), sc,
                                connectionlog));

                    } else {
                        // Without a proxy header, the connection is handled on this thread before
                        // the next key.
                        try {
                            handleConnection(sc, connectionlog);
                        } catch (LimitExceededException limit) {
                            // not expected from a direct call
                            assert false;
                        }
                    }
                }

                // The load is reported again after each accepted or handled key.
                if (sessionMgr != null) {
                    sessionMgr.update(eventName, listenerAdapter.getLoad());
                }
            }

            // One summary line per pass, logged only if something was rejected and info logging is
            // on.
            if (justAccepted > 0 && acceptLog.isInfoEnabled()) {
                acceptLog.info(decode(-23253, -13956) + justAccepted + decode(-23291, 4506)
                        + config.name + decode(-23245, 20608));
            }
            // Selected keys are not removed by the Selector itself; without this clear the same
            // keys would be handled again on the next pass.
            keys.clear();
        }
    }


    /**
     * Stopping only closes the listener adapter.
     */
    @Override
    public void stop() {
        listenerAdapter.close();
    }

    /**
     * Prepares one accepted socket: optional proxy header, then either a TLS chain or a plain
     * runner. IOException and proxy-header errors close the socket and unregister it, and the
     * method returns normally.
     */
    private void handleConnection(final SocketChannel sc, ConnectionLog connectionlog) throws LimitExceededException {

        try {

            ChannelBuffer extraBuffer = null;
            ProxiedAddress address = null;
            // With proxy protocol on, a header reader gives the client address, or null if none
            // was reported, plus any bytes read past the header.
            if (config.proxyProtocol) {
                ProxyReplyReader helper = null;
                try {
                    helper = new ProxyReplyReader(sc,
                            connectionlog);

                    // Blocks up to the configured timeout for the header.
                    address = helper.readResponse(config.proxyProtocolTimeout);

                    if (address != null) {
                        connectionlog.info(decode(-23296, 30307) + address.getAddress()
                                + decode(-23284, -2605) + address.getPort());
                    } else {
                        connectionlog.info(decode(-23250, -9836));
                    }

                    // Bytes read beyond the header are kept and handed to the next stage, so no
                    // client data is lost.
                    extraBuffer = helper.takePendingBuffer();
                } catch (ProxyProtocolException sme) {
                    assert config.proxyProtocol;
                    connectionlog.error(decode(-23235, 9018));
                    connectionlog.warn(decode(-23242, 23933) + config.name + decode(-23281, -28849) + sme);
                    // A bad header closes the socket and unregisters it, and no further handling
                    // happens.
                    try {
                        sc.close();
                    } catch (Throwable t) {
                        connectionlog.debug(decode(-23254, -21776) + config.name + "", t);
                    }
                    ConnectionRegistry.INSTANCE.unregister();
                    return;
                } finally {
                    // The reader's buffers are released on every path, after the pending buffer
                    // has been taken.
                    if (helper != null) {
                        helper.releaseBuffers();
                    }
                }
            }

            // TLS path: builds a handshake channel over the socket, applies the SSL settings, and
            // starts a proxy handler.
            if (config.secure) {

                ConnectionLog tlslog = sslFactory.create(sc.socket(), address, config);
                // Read once, so a concurrent setSslConfig cannot mix two configs within one
                // connection.
                SslConfig factory = sslConfig;

                InetAddress ia = null;
                int port = 0;
                // When client addresses are forwarded, the proxied address wins over the socket
                // peer. Otherwise the address stays null and the port 0.
                if (config.forwardClientAddress) {
                    if (address != null) {
                        ia = address.getAddress();
                        port = address.getPort();
                    } else {
                        Socket socket = sc.socket();
                        ia = socket.getInetAddress();
                        port = socket.getPort();
                    }
                }

                // Any leftover proxy bytes are passed in, so the handshake sees them before
                // reading from the socket.
                HandshakeChannel hsc =
                        new HandshakeChannel(sc, ia, port,
                                extraBuffer,
                                config.handshakeTimeout,
                                config.wantClientAuth,
                                config.needClientAuth,
                                factory.sslContext);

                SecureChannel sslsc = hsc.getSecureChannel();

                // Each of protocols, cipher suites and options is applied only when configured;
                // null keeps the secure channel's own settings.
                if (factory.protocols != null) {
                    sslsc.setProtocols(factory.protocols);
                }

                if (factory.cipherSuites != null) {
                    sslsc.setCipherSuites(factory.cipherSuites);
                }

                if (factory.options != null) {
                    try {
                        sslsc.setOptions(factory.options);
                    } catch (NoSuchMethodException nsme) {
                        assert nsme.getCause() != null;
                        assert false;
                        tlslog.error(decode(-23251, 21765) + config.name + "", nsme.getCause());
                    }
                }

                // The handler gets the registry entry of the current thread, the one registered in
                // the accept loop.
                TlsProxyHandler proxyHandler =
                        new TlsProxyHandler(hsc, protocolHandler, address,
                                config, tlslog, ConnectionRegistry.INSTANCE.current());

                proxyHandler.begin();

                // The handler is started first, then passed to ConnectionRunner.startSecure with
                // the plain connection log.
                ConnectionRunner.startSecure(address, proxyHandler, connectionlog);

            } else {
                // Plain path: wraps the socket and any leftover bytes, attaches the Globals to the
                // registry, then runs the connection.
                SocketConnection mgr = new SocketConnection(sc, extraBuffer);

                Globals globals =
                        new Globals(mgr, address,
                                config, null);

                // Attaching must happen before process(), so the runner works with a registry
                // entry that holds these globals.
                ConnectionRegistry.INSTANCE.attach(globals);

                ConnectionRunner conn = new ConnectionRunner(globals);
                conn.process();
            }

        } catch (IOException e) {

            // Any IOException while building either chain closes the socket and unregisters it,
            // like a bad proxy header.
            connectionlog.error(decode(-23257, -8656));
            connectionlog.warn(decode(-23242, 23933) + config.name + decode(-23252, -23220), e);
            try {
                sc.close();
            } catch (Throwable t) {
                connectionlog.debug(decode(-23254, -21776) + config.name + "", t);
            }

            ConnectionRegistry.INSTANCE.unregister();
        }
    }

    /**
     * Opens the server channel and a new selector loop, binds, and registers for accepts. On
     * failure it logs at error level if printError is set, otherwise at warn, and rethrows. The
     * constructor passes true.
     */
    private void bindSocket(final Logger2 log, final String eventName, boolean printError)
            throws IOException {
        // The log suffix depends on the profile flags, checked in the order basic, standard,
        // enhanced; if none is set it is empty.
        String client = config.profile.basic ? decode(-23261, -22575)
                : config.profile.standard ? decode(-23233, 10059)
                        : config.profile.enhanced ? decode(-23243, 7339) : "";
        log.info(decode(-23238, 5080) + config.name + ""
                + client + "");

        try {
            // The server channel and selector loop are both replaced, so the accept loop picks up
            // the new values through these volatile fields.
            serverChannel = ServerSocketChannel.open();
            selector = new SelectorLoop(eventName, null, false, false);

            InetSocketAddress endpoint;
            // With no host configured, InetSocketAddress(port) binds the wildcard address on every
            // interface.
            if (config.host != null) {
                endpoint = new InetSocketAddress(config.host, config.port);
            } else {
                endpoint = new InetSocketAddress(config.port);
            }
            // The configured backlog limits pending connections queued by the OS before accept.
            serverChannel.socket().bind(endpoint, config.backlog);
            // Non-blocking mode must be set before register, or java.nio rejects the registration
            // with IllegalBlockingModeException.
            serverChannel.configureBlocking(false);
            // OP_ACCEPT is the only interest registered, which is why the accept loop casts every
            // key's channel to ServerSocketChannel.
            serverChannel.register(selector.getSelector(), SelectionKey.OP_ACCEPT);
        } catch (IOException ioe) {
            // Both branches log the port and listener name along with the exception.
            if (printError) {
                log.error(decode(-23290, 28069) + config.port + decode(-23256, 1870)
                        + config.name + "", ioe);
            } else {
                log.warn(decode(-23246, -14848) + config.port + decode(-23234, -11779)
                        + config.name + decode(-23252, -23220), ioe);
            }

            // Rethrown so the constructor, or a startBinding caller, sees the failure.
            throw ioe;
        }

        // Secure listeners get an extra decoded prefix; the host part is empty when binding the
        // wildcard address.
        log.info(((config.secure ? decode(-23248, -19238) : "") + decode(-23282, 27854) + config.name
                + decode(-23259, 3343) + (config.host != null ? config.host : "") + ""
                + config.port + decode(-23255, -21793)));
    }

    static {
        // The string table is stored in two parts, each decoded with its own key
        String[] table = new String[44];
        // Builds the 44-entry string table from two packed parts. Each segment is XORed with a
        // part key and a seven-step mask cycle. After each segment, the char that follows gives
        // the next segment's length.
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // First part: initial segment length 13 with key 71. The second part restarts with length
        // 8 and key 41.
        int segmentLength = 13;
        int position = -1;
        int key = 71;
        boolean secondPart = false;
        while (dataLength > 0) {
            position++;
            // position starts at -1 and is incremented first, which skips the length char before
            // each segment.
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0: mask = 49; break;
                    case 1: mask = 21; break;
                    case 2: mask = 30; break;
                    case 3: mask = 19; break;
                    case 4: mask = 126; break;
                    case 5: mask = 47; break;
                    default: mask = 104; break;
                }
                // The mask cycles every 7 chars and is combined with the part key.
                chars[j] ^= key ^ mask;
            }
            table[count++] = new String(chars).intern();
            position += segmentLength;
            // Another length char remains in this part, so it is read and the loop continues.
            if (position < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            // After the second part is done the loop ends; after the first it switches parts
            // below.
            if (secondPart) {
                break;
            }
            // Switching parts resets the data, the segment length, the position and the key.
            data = "";
            dataLength = data.length();
            segmentLength = 8;
            position = -1;
            key = 41;
            secondPart = true;
        }
        // Both tables must be in place before any decode call; the statements below depend on this
        // order.
        encodedStrings = table;
        decodedStrings = new String[44];

        // The flag is computed before the lines that call decode.
        assertionsDisabled = !SocketAcceptor.class.desiredAssertionStatus();

        // The factories, bindTimeout and nioEnabled take their names from decode, so they can only
        // be set after the tables above.
        plainFactory = ConnectionLog.factory(decode(-23237, -17961));
        sslFactory = ConnectionLog.factory(decode(-23295, -16402));

        // bindTimeout falls back to 600 when the setting is absent.
        bindTimeout = Strings.getInt(decode(-23289, 6694), 600);

        // nioEnabled falls back to false when the setting is absent.
        nioEnabled = Strings.getBoolean(decode(-23249, -20599), "", false);

        // The hooks instance comes from SingletonHolder, after everything else in the static
        // block.
        logCategory = SingletonHolder.getInstance(AcceptorHooks.class);
    }

    /**
     * Returns the flag read at class load.
     */
    static boolean isNioEnabled() {
        return nioEnabled;
    }

    /**
     * Static accessors give other classes in the package access to private members, taking the
     * instance explicitly.
     */
    static SessionManager getSessionManager(SocketAcceptor serverSocket) {
        return serverSocket.sessionManager;
    }

    /**
     * Entry point into the accept loop for the acceptor thread; it throws ListenerException only
     * when select fails.
     */
    static void runAcceptConnections(SocketAcceptor _this, Semaphore bindingSemaphore,
            Semaphore socketSemaphore, SessionManager sessionManager) throws ListenerException {
        _this.acceptConnections(bindingSemaphore, socketSemaphore, sessionManager);
    }

    /**
     * Replaces the SSL settings and returns the new value. Connections already being set up keep
     * the config they read.
     */
    static SslConfig setSslConfig(SocketAcceptor _this, SslConfig sslConfig) {
        return _this.sslConfig = sslConfig;
    }


    /**
     * Returns the adapter created in the constructor, which is also registered as an MBean.
     */
    static ListenerAdapter getListenerAdapter(SocketAcceptor s) {
        return s.listenerAdapter;
    }

    static Meter getLogger(SocketAcceptor serverSocket) {
        return serverSocket.logger;
    }

    static SelectorLoop getSelector(SocketAcceptor serverSocket) {
        return serverSocket.selector;
    }

    static ServerSocketChannel getServerChannel(SocketAcceptor serverSocket) {
        return serverSocket.serverChannel;
    }

    static String getDescription(SocketAcceptor serverSocket) {
        return serverSocket.description;
    }

    /**
     * Rebinds through bindSocket; printError chooses error- or warn-level logging on failure.
     */
    static void startBinding(SocketAcceptor _this, Logger2 log, String eventName, boolean printError)
            throws IOException {
        _this.bindSocket(log, eventName, printError);
    }

    /**
     * Used by the deferred proxy-protocol task to run handleConnection off the acceptor thread.
     */
    static void runHandleConnection(SocketAcceptor _this, SocketChannel sc,
            ConnectionLog connectionlog) throws LimitExceededException {
        _this.handleConnection(sc, connectionlog);
    }


    /**
     * Packed entries filled by the static block; decode reads the entry at the slot derived from
     * its key.
     */
    private static final String[] encodedStrings;
    /**
     * Cache of decoded results with one slot per table entry; empty until decode fills a slot.
     */
    private static final String[] decodedStrings;

}
