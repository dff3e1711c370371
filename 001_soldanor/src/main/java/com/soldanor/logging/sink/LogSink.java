package com.soldanor.logging.sink;

/** A logging facility that a component writes its entries to, whatever logger stands behind it. */
public interface LogSink {
    boolean isDebugEnabled();

    void debug(String message);

    void info(String message);

    void warn(String message);

    void error(String message, Throwable userEx);

    void fatal(String message, Throwable userEx);
}
