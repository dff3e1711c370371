package com.soldanor.subscriptions;

/** The acknowledgement a client sends for what its session delivered. */
public class AckMessage {
}
