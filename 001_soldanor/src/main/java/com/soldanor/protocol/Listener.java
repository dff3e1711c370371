/*
 * A callback contract with a reset, a code notification and range or triple updates, plus integer
 * state constants shared by implementers.
 */
package com.soldanor.protocol;

public interface Listener {

  public void reset();
  
  public void handleCode(int code);
  
  public void setRange(int start, int end);
  
  public void setTriple(int x, int y, int z);
  
  /**
   * The states 0 through 5 are consecutive. The two negative values, -3 and -1, lie outside that
   * run.
   */
  public static final int IDLE     =  0;
  public static final int ACTIVE   =  1;
  public static final int WAITING  =  2;
  public static final int DONE     =  3;
  public static final int FAILED   =  4;
  public static final int CLOSED   =  5;
  public static final int ABORTED  = -3;
  public static final int UNKNOWN  = -1;
  
}
