/*
 * Signals extension configuration problems and is built from either a message or a wrapped
 * exception. It also holds a static initialized flag, which the class initializer sets to true and
 * which KextAdapterConfInfo reads when it is constructed.
 */
package com.soldanor.kext.providers;

import com.soldanor.init.InitException;

/**
 * Exception raised on extension configuration problems.
 */
public class KextConfigurationException extends InitException
{

    private static boolean initialized;

    static
    {

        if (!KextConfigurationException.getInitialized())
        {
            KextConfigurationException.setInitialized(true);
        }
    }

    public KextConfigurationException(String message)
    {
        super(message);
    }

    public static void setInitialized(boolean b)
    {
        KextConfigurationException.initialized = b;
    }

    public static boolean getInitialized()
    {
        return KextConfigurationException.initialized;
    }

    public static boolean isUninitialized()
    {
        // Calling this method initializes the class first, so it returns false unless
        // setInitialized(false) is called afterwards.
        return (!KextConfigurationException.getInitialized()) ? true: false;
    }

    /**
     * Wraps the given exception.
     */
    public KextConfigurationException(Exception cause)
    {
        super(cause);
    }
}
