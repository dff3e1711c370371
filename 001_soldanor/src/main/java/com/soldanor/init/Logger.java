package com.soldanor.init;

/** Logger of a subsystem, named by its name or by the parts given to {@link #create}. */
public class Logger extends Logger2 {
    protected Logger(java.util.logging.Logger logger) {
        super(logger);
    }

    public static Logger getLogger(String name) {
        return new Logger(named(name));
    }

    public static Logger create(String category, String name, String description) {
        return new Logger(named(category, name));
    }

    /** Writes a warning entry. */
    public void log(String message) {
        warn(message);
    }
}
