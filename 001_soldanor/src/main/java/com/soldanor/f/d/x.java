package com.soldanor.f.d;

import com.soldanor.init.LogLevel;

/** Writes entries in the name of a sender. */
class x implements v {
    private final l log;
    private final String name;

    x(l log, String name) {
        this.log = log;
        this.name = name;
    }

    @Override
    public void a(LogLevel level, String message, Throwable t) {
        log.b().log(level, name + ": " + message, t);
    }

    @Override
    public void a(LogLevel level, String message) {
        log.b().log(level, name + ": " + message);
    }
}
