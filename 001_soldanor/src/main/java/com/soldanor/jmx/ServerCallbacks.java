package com.soldanor.jmx;

import com.soldanor.registry.listener.AcceptingSocket;

/** Listens to the pauses of an accepting socket, for the pause times of the {@link Server} bean. */
class ServerCallbacks implements AcceptingSocket.PauseListener {
    final Server server;
    final PauseTimesSampler sampler;

    ServerCallbacks(Server server, PauseTimesSampler sampler) {
        this.server = server;
        this.sampler = sampler;
    }

    @Override
    public void onAcceptPaused() {
        sampler.pauseStarted();
    }

    @Override
    public void onAcceptResumed() {
        sampler.pauseEnded();
    }
}
