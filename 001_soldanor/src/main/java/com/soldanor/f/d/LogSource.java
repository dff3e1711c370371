package com.soldanor.f.d;

/** A source of log entries: what a logger of {@link SenderLog} writes for. */
public interface LogSource {
}
