package com.soldanor.init;

/** A logging channel of a subsystem (selection, keys, summaries), named by the parts given to {@link #create}. */
public class LogChannel extends Logger2 {
    protected LogChannel(java.util.logging.Logger logger) {
        super(logger);
    }

    public static LogChannel create(String category, String name, String description) {
        return new LogChannel(named(category, name));
    }

    /** True when the channel writes nothing at all. */
    public boolean isDisabled() {
        return !isEnabled(LogLevel.FATAL);
    }
}
