package com.soldanor.items.listener;

/** The configuration a session context applies to its listeners. */
public class ListenerConfig {
}
