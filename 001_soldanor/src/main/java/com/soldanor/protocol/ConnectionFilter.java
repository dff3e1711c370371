package com.soldanor.protocol;

/** A filter that a connection is checked against. */
public interface ConnectionFilter {
}
