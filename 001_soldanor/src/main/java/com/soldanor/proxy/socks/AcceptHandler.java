package com.soldanor.proxy.socks;

/**
 * Hands the tasks of its owner to an {@link Acceptor}.
 */
class AcceptHandler {

    final Acceptor acceptor;

    AcceptHandler(Acceptor acceptor) {
        this.acceptor = acceptor;
    }
}
