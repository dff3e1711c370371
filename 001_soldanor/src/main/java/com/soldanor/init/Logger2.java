/*
 * Wraps one java.util.logging logger and maps each level method onto a JUL Level. ERROR and FATAL
 * both map to SEVERE, so the two cannot be told apart once written. Subclasses build their loggers
 * through named(), which joins name parts.
 */
package com.soldanor.init;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Logging facade of the server, written over java.util.logging. */
public class Logger2 {
    private final Logger logger;

    protected Logger2(Logger logger) {
        this.logger = logger;
    }

    public static Logger2 getLogger(String name) {
        // A null name gives the root logger, whose name is empty.
        return new Logger2(Logger.getLogger(name == null ? "" : name));
    }

    /** The java.util.logging logger named by the non-empty parts, joined by dots. */
    protected static Logger named(String... parts) {
        StringBuilder name = new StringBuilder();
        for (String part : parts) {
            if (part != null && !part.isEmpty()) {
                // Null and empty parts are skipped, so named("a", null, "", "b") gives "a.b", and
                // no usable parts give the root logger.
                name.append(name.length() == 0 ? "" : ".").append(part);
            }
        }
        return Logger.getLogger(name.toString());
    }

    public String getName() {
        return logger.getName();
    }

    public boolean isEnabled(LogLevel level) {
        return logger.isLoggable(level.level);
    }

    /** True unless the logger writes nothing at all. */
    public boolean isEnabled() {
        // FATAL maps to SEVERE, so this is false only when the logger's level is set above SEVERE,
        // as with OFF.
        return isEnabled(LogLevel.FATAL);
    }

    /** Writes the entry with the detail that the supplier gives, if the logger writes the level. */
    public void log(LogLevel level, String message, java.util.function.Supplier<?> detail) {
        // The supplier is called only when the level is written, and its value is appended after
        // one space: "sent" and 42 give "sent 42".
        if (isEnabled(level)) {
            log(level, message + " " + detail.get());
        }
    }

    public boolean isTraceEnabled() {
        return isEnabled(LogLevel.TRACE);
    }

    public boolean isDebugEnabled() {
        return isEnabled(LogLevel.DEBUG);
    }

    public boolean isInfoEnabled() {
        return isEnabled(LogLevel.INFO);
    }

    public boolean isWarnEnabled() {
        return isEnabled(LogLevel.WARN);
    }

    public void log(LogLevel level, String message) {
        logger.log(level.level, message);
    }

    public void log(LogLevel level, String message, Throwable t) {
        logger.log(level.level, message, t);
    }

    public void trace(String message) {
        logger.log(Level.FINEST, message);
    }

    public void trace(String message, Throwable t) {
        logger.log(Level.FINEST, message, t);
    }

    public void debug(String message) {
        logger.log(Level.FINE, message);
    }

    public void debug(String message, Throwable t) {
        logger.log(Level.FINE, message, t);
    }

    public void info(String message) {
        logger.log(Level.INFO, message);
    }

    public void info(String message, Throwable t) {
        logger.log(Level.INFO, message, t);
    }

    public void warn(String message) {
        logger.log(Level.WARNING, message);
    }

    public void warn(String message, Throwable t) {
        logger.log(Level.WARNING, message, t);
    }

    public void error(String message) {
        logger.log(Level.SEVERE, message);
    }

    public void error(String message, Throwable t) {
        logger.log(Level.SEVERE, message, t);
    }

    public void fatal(String message) {
        logger.log(Level.SEVERE, message);
    }

    public void fatal(String message, Throwable t) {
        logger.log(Level.SEVERE, message, t);
    }
}
