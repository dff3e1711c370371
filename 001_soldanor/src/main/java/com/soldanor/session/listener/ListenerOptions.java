package com.soldanor.session.listener;

/** The options a listener of a session is created with. */
public class ListenerOptions {
}
