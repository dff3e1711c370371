package com.soldanor.listener;

import com.soldanor.init.Logger2;

import java.io.IOException;
import java.util.concurrent.Semaphore;

/** A listener: it accepts the connections of the endpoint of its settings. */
public abstract class AcceptorBase {
    protected final Settings config;
    protected final Logger2 mainLog;
    protected final Logger2 acceptLog;
    /** The message of the failure that stops the listener. */
    protected String failure;

    protected AcceptorBase(Settings config) {
        this.config = config;
        this.mainLog = Logger2.getLogger(AcceptorBase.class.getPackage().getName());
        this.acceptLog = Logger2.getLogger(AcceptorBase.class.getPackage().getName() + ".accept");
        this.failure = "listener " + config.name + " failed";
    }

    /** A failed accept() costs only the connection being accepted. */
    protected void handleAcceptError(IOException e) {
        acceptLog.warn("accept failed on listener " + config.name, e);
    }

    public abstract void start(Semaphore bindingSemaphore, Semaphore socketSemaphore, Logger2 log);

    public abstract void stop();
}
