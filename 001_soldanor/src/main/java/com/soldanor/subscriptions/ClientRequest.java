package com.soldanor.subscriptions;

/** A request of a client, as a request handler of its session receives it. */
public class ClientRequest {
}
