/*
 * Adds the JMS extender's figures as extra columns of the monitor's tabular output, after the
 * server's own columns, each preceded by the collector's separator.
 */
package com.soldanor.jms_extender;

import com.soldanor.jms_extender.jmx.JmsExtenderMonitor;
import com.soldanor.kext.monitor.KextExtensibleTabCollector;
import com.soldanor.kext.monitor.KextMonitorInternalBean;

/** The monitor's rows with columns of the JMS extender's figures after the server's. */
class JmsExtenderTabCollector extends KextExtensibleTabCollector {
  final JmsExtenderMonitorFactory factory;

  JmsExtenderTabCollector(JmsExtenderMonitorFactory factory, boolean complete) {
    super(complete);
    this.factory = factory;
  }

  @Override
  public void fillHeader(StringBuilder builder) {
    super.fillHeader(builder);
    // Header names come from the monitor singleton and sample values from the sampled bean, both
    // in the insertion order of figures, so each name lines up with its value.
    for (String name : ItemEventsCollector.figures(JmsExtenderMonitor.getInstance()).keySet()) {
      builder.append(getSep()).append(name);
    }
  }

  @Override
  public void fillSample(StringBuilder builder, KextMonitorInternalBean bean) {
    super.fillSample(builder, bean);
    for (Object value : ItemEventsCollector.figures(bean).values()) {
      builder.append(getSep()).append(value);
    }
  }
}
