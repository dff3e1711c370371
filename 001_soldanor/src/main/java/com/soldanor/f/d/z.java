package com.soldanor.f.d;

import com.soldanor.init.LogLevel;

/** A sender of another log, writing to this one under its own name and attributes. */
class z implements w {
    private final l log;
    private final w sender;

    z(l log, w sender) {
        this.log = log;
        this.sender = sender;
    }

    @Override
    public String c() {
        return sender.c();
    }

    @Override
    public ae d() {
        return sender.d();
    }

    @Override
    public void a(LogLevel level, String message, Throwable t) {
        log.b().log(level, c() + " [" + d() + "]: " + message, t);
    }

    @Override
    public void a(LogLevel level, String message) {
        log.b().log(level, c() + " [" + d() + "]: " + message);
    }
}
