package com.soldanor.kext.jmx;

/**
 * The type of the MBeans that an extension supplies (through its {@link KextMBeanFactory}) for the
 * server to register on its behalf.
 */
public interface KextBaseMBean {
}
