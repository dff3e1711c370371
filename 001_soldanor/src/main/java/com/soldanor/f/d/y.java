package com.soldanor.f.d;

import com.soldanor.init.LogLevel;

/** Writes entries in the name of a sender, with the attributes it told. */
class y implements w {
    private final l log;
    private final String name;
    private final ae attributes;

    y(l log, String name, ae attributes, n sender) {
        this.log = log;
        this.name = name;
        this.attributes = attributes;
    }

    @Override
    public String c() {
        return name;
    }

    @Override
    public ae d() {
        return attributes;
    }

    @Override
    public void a(LogLevel level, String message, Throwable t) {
        log.b().log(level, name + " [" + attributes + "]: " + message, t);
    }

    @Override
    public void a(LogLevel level, String message) {
        log.b().log(level, name + " [" + attributes + "]: " + message);
    }
}
