/*
 * Appends the JMS extender's figures to each sample of the monitor's text output, after the
 * server's own fields.
 */
package com.soldanor.jms_extender;

import com.soldanor.kext.monitor.KextExtensibleTextCollector;
import com.soldanor.kext.monitor.KextMonitorInternalBean;

import java.util.Map;

/** The monitor's text with the JMS extender's figures added to the server's. */
class JmsExtenderTextCollector extends KextExtensibleTextCollector {
  final JmsExtenderMonitorFactory factory;

  JmsExtenderTextCollector(JmsExtenderMonitorFactory factory, boolean complete) {
    super(complete);
    this.factory = factory;
  }

  @Override
  public void fillSample(StringBuilder builder, KextMonitorInternalBean bean) {
    super.fillSample(builder, bean);
    for (Map.Entry<String, Object> figure : ItemEventsCollector.figures(bean).entrySet()) {
      // Each figure is written as ", Name=value", such as ", Consumers=2"; a bean that is not the
      // extender's monitor adds nothing.
      builder.append(", ").append(figure.getKey()).append('=').append(figure.getValue());
    }
  }
}
