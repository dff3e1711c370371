package com.soldanor.dispatch;

/** What a sender hands to its listener besides a plain update. */
public enum UpdateKind {
    EMPTY, SNAPSHOT, ENDOFSNAPSHOT, CLEARSNAPSHOT
}
