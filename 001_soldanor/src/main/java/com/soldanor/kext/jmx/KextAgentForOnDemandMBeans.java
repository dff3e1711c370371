package com.soldanor.kext.jmx;

/**
 * The JMX agent's side given to an extension's {@link KextMBeanFactory}, through which the
 * extension's MBeans join the MBeans the agent makes on demand.
 */
public interface KextAgentForOnDemandMBeans {
}
