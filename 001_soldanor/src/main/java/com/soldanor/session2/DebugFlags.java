/*
 * A static on/off switch; the static block turns it on at class load, because the field starts out
 * false.
 */
package com.soldanor.session2;

public class DebugFlags {
  private static boolean enabled;

  static{
    if(!isEnabled()){
      DebugFlags.setEnabled(true);
    }
  }
  static public void setEnabled(boolean value){
    enabled = value;
  }

  static public boolean isEnabled(){
    return enabled;
  }
  static public boolean isDisabled(){
    return ! isEnabled();
  }
}
