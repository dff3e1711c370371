/*
 * Data-provider exception that carries a JmsExtenderErrorCode. The code's reason text, optionally
 * filled in by String.format, becomes the message, and getErrorCode returns the code string.
 */
package com.soldanor.jms_extender;

public class JmsExtenderException
  extends com.soldanor.interfaces.data.DataProviderException
{
  
  private JmsExtenderErrorCode error;

  
  
  public JmsExtenderException(JmsExtenderErrorCode error) {
    super(error.reason);
    this.error = error;
  }

  
  

  public JmsExtenderException(JmsExtenderErrorCode error,
                              Object... args) {
    super(String.format(error.reason, args));
    this.error = error;
  }

  
  
  public String getErrorCode() {
    return error.errorCode;
  }



  public static int count;

}
