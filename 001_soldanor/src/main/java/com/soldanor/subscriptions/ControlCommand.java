package com.soldanor.subscriptions;

/** A control command a client sends on its session. */
public class ControlCommand {
}
