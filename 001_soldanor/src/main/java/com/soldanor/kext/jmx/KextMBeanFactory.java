package com.soldanor.kext.jmx;

/**
 * Abstract factory to create mbeans
 */
public abstract class KextMBeanFactory
{

    /**
     * Shared by every factory. The static block below runs at class load while this field is still
     * null, so it always installs a two-slot array.
     */
    private static String[] names;

    // Static initializer
    static
    {
        if (KextMBeanFactory.getNames() == null)
        {
            KextMBeanFactory.setNames(new String[2]);
        }
    }

    /**
     * Creates a JMX MBean for an Adapter Set.
     * 
     * @return a {@code KextBaseMBean}, or null by default.
     */
    public KextBaseMBean createAdapterSetMBean(String adapterSetId)
    {
        // Default when a subclass does not override: no MBean is created for the Adapter Set.
        return (KextBaseMBean) null;
    }

    /**
     * Creates a JMX MBean for a Data Adapter.
     * 
     * @return a {@code KextBaseMBean}, or null by default.
     */
    public KextBaseMBean createDataAdapterMBean(String adapterSetId, String dataAdapterId)
    {
        return (KextBaseMBean) null;
    }

    /**
     * Provides the agent needed to register extensions to the JMX on-demand MBeans.
     * 
     * @param agent the jmx agent.
     */
    public void setAgentForOnDemandMBeans(KextAgentForOnDemandMBeans agent)
    {}

    /**
     * Replaces the shared array for all factories. A null is stored and returned as is.
     */
    public static void setNames(String[] names)
    {
        KextMBeanFactory.names = names;
    }

    public static String[] getNames()
    {
        return KextMBeanFactory.names;
    }
}
