package com.soldanor.init;

/** Logger of a component, named by the parts given to {@link #create}. */
public class Log extends Logger {
    protected Log(java.util.logging.Logger logger) {
        super(logger);
    }

    public static Log create(String category, String name, String description) {
        return new Log(named(category, name));
    }
}
