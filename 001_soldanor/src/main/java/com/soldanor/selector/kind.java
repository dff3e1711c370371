package com.soldanor.selector;

/** What a selection key was waiting for. */
public enum kind {
    read, write, accept, unknown, cancelled
}
