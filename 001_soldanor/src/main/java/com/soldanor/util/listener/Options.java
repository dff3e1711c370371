package com.soldanor.util.listener;

/** The options a request is served with: those of the listener it came on. */
public class Options {
    private final ListenerConfig config;

    public Options(ListenerConfig config) {
        this.config = config;
    }

    public ListenerConfig getOptions() {
        return config;
    }
}
