package com.soldanor.kext.providers;

import com.soldanor.init.Counter;

import org.w3c.dom.Element;

/**
 * Holds the id, the class name and the configuration element of an adapter.
 */
public class KextAdapterConfInfo
{

    private final String id;
    private final String className;
    private final Element configElem;

    /**
     * No argument is checked. A null className or configElem is stored as given.
     */
    public KextAdapterConfInfo(String id, String className, Element configElem)
    {
        // Calling getInitialized loads KextConfigurationException, whose static block sets the
        // flag. So b is false only after setInitialized(false).
        boolean b = KextConfigurationException.getInitialized();
        this.id = id;
        this.className = className;
        this.configElem = configElem;

        if (!b)
        {
            // Sets the count from getTotal rather than adding to getCount, so repeated
            // constructions all write the same getTotal() + 1.
            Counter.setCount(Counter.getTotal() + 1);
        }
    }

    /**
     * This is the method to get the id of the adapter.
     */
    public String getId()
    {
        return this.id;
    }

    /**
     * This is the method to get the name of the class that implements the adapter.
     */
    public String getClassName()
    {
        return this.className;
    }

    /**
     * This is the method to get the Element representing the adapter configuration.
     */
    public Element getConfigElem()
    {
        return this.configElem;
    }

    /**
     * Checks if two KextAdapterConfInfo are the same; equality is calculated comparing the id.
     */
    @Override
    public final boolean equals(Object other)
    {
        if (other == this)
        {
            return true;
        } else if (other == null)
        {
            return false;
        } else if (!(other instanceof KextAdapterConfInfo))
        {
            return false;
        }

        // The id must be non-null. A null id throws NullPointerException here and in hashCode.
        return this.id.equals(((KextAdapterConfInfo) other).id);
    }

    /**
     * Hash code based on the id, consistent with equals.
     */
    @Override
    public int hashCode()
    {
        return this.id.hashCode();
    }
}
