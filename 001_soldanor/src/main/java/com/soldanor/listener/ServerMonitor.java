package com.soldanor.listener;

import com.soldanor.logging.sink.LogSink;
import com.soldanor.scheduler.AssertionCheck;

import java.io.IOException;
import java.util.TimerTask;

/**
 * Watches the keystore of a secure listener: when the file changes, the listener's TLS
 * configuration is made again from it, and the new connections use it. It stops with the listener.
 */
public class ServerMonitor {
    private static final AssertionCheck timer = new AssertionCheck(ServerMonitor.class.getSimpleName());

    private final SocketAcceptor acceptor;
    private final String name;
    private final LogSink log;
    private final Settings settings;

    public ServerMonitor(SocketAcceptor acceptor, String name, LogSink log, Settings settings) {
        this.acceptor = acceptor;
        this.name = name;
        this.log = log;
        this.settings = settings;
    }

    /** Checks the keystore every period seconds. */
    public void start(Settings.Keystore keystore, int periodSeconds) {
        long period = Math.max(1, periodSeconds) * 1000L;
        timer.schedule(new TimerTask() {
            private long seen = keystore.file.lastModified();

            @Override
            public void run() {
                if (SocketAcceptor.getListenerAdapter(acceptor).isClosed()) {
                    cancel();
                    return;
                }
                long time = keystore.file.lastModified();
                if (time == seen) {
                    return;
                }
                seen = time;
                try {
                    SocketAcceptor.setSslConfig(acceptor, new SslConfig(settings, null));
                    log.info(name + ": keystore " + keystore.getDescription() + " reloaded");
                } catch (IOException | RuntimeException e) {
                    log.error(name + ": keystore " + keystore.getDescription() + " not reloaded", e);
                }
            }
        }, period, period);
    }
}
