package com.soldanor.jms_extender;

import com.soldanor.kext.monitor.KextMonitorFactory;
import com.soldanor.registry.KextRegistry;

/**
 * The JMS extender as an extension of the server: installed in {@link KextRegistry}, it has the
 * monitor's collectors add the extender's figures to the server's.
 */
public class JmsExtenderBrandExtension implements KextRegistry.Extension {
  private final JmsExtenderMonitorFactory monitorFactory = new JmsExtenderMonitorFactory(this);

  @Override
  public KextMonitorFactory getMonitorFactory() {
    return monitorFactory;
  }
}
