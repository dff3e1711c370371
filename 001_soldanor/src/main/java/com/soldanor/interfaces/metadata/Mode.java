package com.soldanor.interfaces.metadata;

/** The subscription modes an item can be delivered in. */
public enum Mode {
    RAW, MERGE, DISTINCT, COMMAND
}
