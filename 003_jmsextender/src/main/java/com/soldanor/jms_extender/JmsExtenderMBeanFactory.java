/*
 * Supplies the management framework with a JmsExtender bean per adapter set. It pairs the metadata
 * adapter fixed at construction with the set name given on each call.
 */
package com.soldanor.jms_extender;

import com.soldanor.jms_extender.jmx.JmsExtender;
import com.soldanor.kext.jmx.KextBaseMBean;
import com.soldanor.kext.jmx.KextMBeanFactory;

class JmsExtenderMBeanFactory extends KextMBeanFactory {

  final JmsExtenderMetadataAdapter metadataAdapter;

  
  
  JmsExtenderMBeanFactory(JmsExtenderMetadataAdapter metadataAdapter) {
    super();
    this.metadataAdapter = metadataAdapter;
  }

  
  
  public KextBaseMBean createAdapterSetMBean(String adapterSetName) {
    return new JmsExtender(metadataAdapter, adapterSetName);    
  }
  
}
