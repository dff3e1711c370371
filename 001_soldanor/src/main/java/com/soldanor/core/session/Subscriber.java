package com.soldanor.core.session;

import com.soldanor.handler.queue.Subscription;

/** The owner of records made by the server itself (markers, records of its own items). */
public interface Subscriber extends Subscription {
}
