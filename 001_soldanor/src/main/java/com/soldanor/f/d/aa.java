package com.soldanor.f.d;

import com.soldanor.init.LogLevel;

/** Writes entries without a sender. */
class aa implements v {
    private final l log;

    aa(l log) {
        this.log = log;
    }

    @Override
    public void a(LogLevel level, String message, Throwable t) {
        log.b().log(level, message, t);
    }

    @Override
    public void a(LogLevel level, String message) {
        log.b().log(level, message);
    }
}
