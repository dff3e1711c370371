/*
 * Extends the server's item-event collector so that each event also carries the JMS extender's
 * monitor figures. figures builds those figures as an ordered map of names to values, and this
 * package's tab and text collectors reuse it for their own output.
 */
package com.soldanor.jms_extender;

import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.jms_extender.jmx.JmsExtenderMonitor;
import com.soldanor.kext.monitor.KextExtensibleEventsCollector;
import com.soldanor.kext.monitor.KextMonitorInternalBean;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The statistics item's collector with the JMS extender's figures added to the server's. */
class ItemEventsCollector extends KextExtensibleEventsCollector {
  final JmsExtenderMonitorFactory factory;

  ItemEventsCollector(JmsExtenderMonitorFactory factory, String dataAdapterName, ItemEventListener eventListener,
      Object clientListener) {
    super(dataAdapterName, eventListener, clientListener);
    this.factory = factory;
  }

  @Override
  public void fillEvent(HashMap<String, String> values, KextMonitorInternalBean bean) {
    // The server's own fields go in first, so a figure with the same name as one of them would
    // replace it.
    super.fillEvent(values, bean);
    for (Map.Entry<String, Object> figure : figures(bean).entrySet()) {
      // Each value is stored in its string form, so a consumer count of 3 becomes "3".
      values.put(figure.getKey(), String.valueOf(figure.getValue()));
    }
  }

  /** The extender's figures, by the names of its MBean's attributes; none for another bean. */
  static Map<String, Object> figures(KextMonitorInternalBean bean) {
    // A LinkedHashMap keeps the eight figures in the order they are put, which the tab collector
    // relies on to match header names with sample values; any other bean yields an empty map.
    Map<String, Object> f = new LinkedHashMap<>();
    if (bean instanceof JmsExtenderMonitor) {
      JmsExtenderMonitor m = (JmsExtenderMonitor) bean;
      f.put("CumulUpstreamMessages", m.getCumulUpstreamMessages());
      f.put("UpstreamMessageFrequency", m.getUpstreamMessageFrequency());
      f.put("CumulDownstreamMessages", m.getCumulDownstreamMessages());
      f.put("DownstreamMessageFrequency", m.getDownstreamMessageFrequency());
      f.put("Consumers", m.getConsumers());
      f.put("Producers", m.getProducers());
      f.put("ClientSessions", m.getClientSessions());
      f.put("BrokerConnections", m.getBrokerConnections());
    }
    return f;
  }
}
