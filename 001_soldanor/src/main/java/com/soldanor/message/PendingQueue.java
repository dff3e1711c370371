package com.soldanor.message;

/** The queue of the requests of a session that are still pending. */
public interface PendingQueue {
}
