package com.soldanor.core.io;

/** Where a subscriber writes what its session sends. */
public interface Sink {
}
