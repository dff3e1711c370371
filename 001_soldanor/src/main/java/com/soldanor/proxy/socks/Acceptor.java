package com.soldanor.proxy.socks;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Takes the tasks of its handlers; a task that cannot be carried out yet waits in the
 * acceptor's queue.
 */
class Acceptor {

    private final Queue<AcceptTask> queue = new ConcurrentLinkedQueue<>();

    static Queue<AcceptTask> queueOf(Acceptor acceptor) {
        return acceptor.queue;
    }
}
