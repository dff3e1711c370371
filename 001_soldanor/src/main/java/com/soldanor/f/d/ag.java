package com.soldanor.f.d;

/** A source of log entries: what a logger of {@link l} writes for. */
public interface ag {
}
