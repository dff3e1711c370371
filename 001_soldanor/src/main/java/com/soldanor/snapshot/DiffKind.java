package com.soldanor.snapshot;

/** Kinds of content a field may be declared to hold, which some diff algorithms rely on. */
public enum DiffKind {
    JSON
}
