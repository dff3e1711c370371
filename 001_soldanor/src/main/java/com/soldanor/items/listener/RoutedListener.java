package com.soldanor.items.listener;

/** A listener a session context routes a session to, under a key. */
public interface RoutedListener {
}
