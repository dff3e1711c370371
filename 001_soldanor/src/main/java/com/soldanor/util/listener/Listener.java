package com.soldanor.util.listener;

/** A listener of the server, known by its name. */
public interface Listener {
    String getName();
}
