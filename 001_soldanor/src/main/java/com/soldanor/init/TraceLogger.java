package com.soldanor.init;

/** The trace logger of a subsystem, named by the parts given to {@link #create}. */
public class TraceLogger extends Logger2 {
    protected TraceLogger(java.util.logging.Logger logger) {
        super(logger);
    }

    public static TraceLogger create(String category, String name, String description) {
        return new TraceLogger(named(category, name));
    }
}
