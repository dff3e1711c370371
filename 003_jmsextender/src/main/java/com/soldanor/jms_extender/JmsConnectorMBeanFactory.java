/*
 * Supplies the management framework with a JmsConnector bean for a data adapter. It binds the
 * adapter given at construction to the name and version passed on each request.
 */
package com.soldanor.jms_extender;

import com.soldanor.jms_extender.jmx.JmsConnector;
import com.soldanor.kext.jmx.KextBaseMBean;
import com.soldanor.kext.jmx.KextMBeanFactory;

class JmsConnectorMBeanFactory extends KextMBeanFactory {

  final JmsExtenderDataAdapter dataAdapter;

  
  
  JmsConnectorMBeanFactory(JmsExtenderDataAdapter dataAdapter) {
    super();
    this.dataAdapter = dataAdapter;
  }

  
  
  public KextBaseMBean createDataAdapterMBean(String dataAdapterName,
                                              String adapterVersion) {
    return new JmsConnector(dataAdapter, dataAdapterName, adapterVersion);    
  }
  
}
