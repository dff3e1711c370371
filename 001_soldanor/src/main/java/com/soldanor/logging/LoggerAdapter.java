/*
 * Exposes a Logger2 through the LogSink interface by forwarding every call, with the same message
 * and throwable, to the wrapped logger with no filtering or formatting.
 */
package com.soldanor.logging;

import com.soldanor.init.Logger2;
import com.soldanor.logging.sink.LogSink;

/**
 * an adapter that allows an existing Soldanor logger (like
 * com.soldanor.init.Logger2) to be used as a logging facility.
 * 
 * @see com.soldanor.logging.sink.LogSink
 */
public class LoggerAdapter implements LogSink
{
    /**
     * The constructor stores the logger exactly as given, so a null logger fails only on the first
     * forwarded call.
     */
    private final Logger2 logger;

    public LoggerAdapter(Logger2 logger)
    {
        this.logger = logger;
    }
    
    @Override
    public boolean isDebugEnabled()
    {
        return logger.isDebugEnabled();
    }

    @Override
    public void debug(String message)
    {
        logger.debug(message);
    }

    @Override
    public void error(String message, Throwable userEx)
    {
        logger.error(message, userEx);
    }

    @Override
    public void info(String message)
    {
        logger.info(message);
    }

    @Override
    public void warn(String message)
    {
        logger.warn(message);
    }

    @Override
    public void fatal(String message, Throwable userEx)
    {
        logger.fatal(message, userEx);
    }    
}
