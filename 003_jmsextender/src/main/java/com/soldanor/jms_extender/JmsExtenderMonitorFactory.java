/*
 * Builds the monitoring pieces for the extender: the internal bean, an item events collector per
 * data adapter and listener pair, and text and tabular collectors. Every collector is handed this
 * factory, which gives it a route back to the brand extension held here.
 */
package com.soldanor.jms_extender;

import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.jms_extender.jmx.JmsExtenderMonitor;
import com.soldanor.kext.monitor.KextExtensibleEventsCollector;
import com.soldanor.kext.monitor.KextExtensibleTabCollector;
import com.soldanor.kext.monitor.KextExtensibleTextCollector;
import com.soldanor.kext.monitor.KextMonitorFactory;
import com.soldanor.kext.monitor.KextMonitorInternalBean;

class JmsExtenderMonitorFactory extends KextMonitorFactory {

  final JmsExtenderBrandExtension brandExtension;

  
  
  JmsExtenderMonitorFactory(JmsExtenderBrandExtension brandExtension) {
    super();
    this.brandExtension = brandExtension;
  }

  
  
  /**
   * Returns whatever JmsExtenderMonitor.getInstance yields instead of building a new bean, so
   * repeated calls may share one monitor.
   */
  public KextMonitorInternalBean createMonitorInternalBean() {
    return JmsExtenderMonitor.getInstance();
  }

  public KextExtensibleEventsCollector createEventsCollector(String dataAdapterName,
                                                             ItemEventListener eventListener,
                                                             Object clientListener) {
    return new ItemEventsCollector(this, dataAdapterName, eventListener, clientListener);
  }

  public KextExtensibleTextCollector createTextCollector(boolean complete) {
    return new JmsExtenderTextCollector(this, complete);
  }
  
  public KextExtensibleTabCollector createTabCollector(boolean complete) {
    return new JmsExtenderTabCollector(this, complete);
  }
          
}
