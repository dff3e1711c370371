package com.soldanor.jmx;

import com.soldanor.registry.ServerCore;

/** Stops the server process from a thread of its own, so that the JMX call that asked it can return. */
class LoaderThread extends Thread {
    final ServerCore server;

    LoaderThread(ServerCore server) {
        this.server = server;
        setDaemon(false);
    }

    @Override
    public void run() {
        ServerCore core = server != null ? server : ServerCore.getInstance();
        if (core != null) {
            core.stop();
        }
        System.exit(0);
    }
}
