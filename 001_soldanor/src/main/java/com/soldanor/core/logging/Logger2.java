package com.soldanor.core.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The kernel's logger: five levels, each with a plain message, a message with parameters ({0}, {1}...
 * as java.text.MessageFormat) or a message with a throwable; a logger of each metric under it, which is
 * also the metric's {@link Counter}. Written over java.util.logging. A subclass may suppress its output.
 */
public class Logger2 implements Counter {
    private final Logger logger;

    /** A logger of no name, attached to the root. */
    protected Logger2() {
        this(Logger.getAnonymousLogger());
    }

    public Logger2(String name) {
        this(Logger.getLogger(name == null ? "" : name));
    }

    private Logger2(Logger logger) {
        this.logger = logger;
    }

    @Override
    public String getName() {
        return logger.getName();
    }

    /** Whether the output is suppressed: this logger's output never is. */
    public boolean isSuppressed() {
        return false;
    }

    private void log(Level level, String msg) {
        logger.log(level, msg);
    }

    private void log(Level level, String msg, Object... parms) {
        logger.log(level, msg, parms);
    }

    private void log(Level level, String msg, Throwable th) {
        logger.log(level, msg, th);
    }

    public void trace(String msg) { log(Level.FINEST, msg); }

    public void trace(String msg, Object... parms) { log(Level.FINEST, msg, parms); }

    public void trace(String msg, Throwable th) { log(Level.FINEST, msg, th); }

    public boolean isTraceEnabled() { return logger.isLoggable(Level.FINEST); }

    public void debug(String msg) { log(Level.FINE, msg); }

    public void debug(String msg, Object... parms) { log(Level.FINE, msg, parms); }

    public void debug(String msg, Throwable th) { log(Level.FINE, msg, th); }

    public boolean isDebugEnabled() { return logger.isLoggable(Level.FINE); }

    public void info(String msg) { log(Level.INFO, msg); }

    public void info(String msg, Object... parms) { log(Level.INFO, msg, parms); }

    public void info(String msg, Throwable th) { log(Level.INFO, msg, th); }

    public boolean isInfoEnabled() { return logger.isLoggable(Level.INFO); }

    public void warn(String msg) { log(Level.WARNING, msg); }

    public void warn(String msg, Object... parms) { log(Level.WARNING, msg, parms); }

    public void warn(String msg, Throwable th) { log(Level.WARNING, msg, th); }

    public boolean isWarnEnabled() { return logger.isLoggable(Level.WARNING); }

    public void error(String msg) { log(Level.SEVERE, msg); }

    public void error(String msg, Object... parms) { log(Level.SEVERE, msg, parms); }

    public void error(String msg, Throwable th) { log(Level.SEVERE, msg, th); }

    public boolean isErrorEnabled() { return logger.isLoggable(Level.SEVERE); }

    public void fatal(String msg) { log(Level.SEVERE, msg); }

    public void fatal(String msg, Object... parms) { log(Level.SEVERE, msg, parms); }

    public void fatal(String msg, Throwable th) { log(Level.SEVERE, msg, th); }

    public boolean isFatalEnabled() { return logger.isLoggable(Level.SEVERE); }

    /** The counter of the metric: its logger. */
    public Counter getCounter(String metric) {
        return getLogger(metric);
    }

    /** The logger of the metric, named under this one. */
    public Logger2 getLogger(String metric) {
        String name = getName();
        return new Logger2(name == null || name.isEmpty() ? metric : name + "." + metric);
    }
}
