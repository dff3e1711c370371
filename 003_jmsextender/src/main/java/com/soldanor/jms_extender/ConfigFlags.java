/*
 * Holds one public mutable enabled flag, which is false until set.
 */
package com.soldanor.jms_extender;

class ConfigFlags {
  public boolean enabled;
}
