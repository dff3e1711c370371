/*
 * Base client context holding a fixed client config returned by getClientInfo, a token that starts
 * null and can be replaced, and a string array that every session shares through static accessors.
 */
package com.soldanor.session.listener;

import com.soldanor.init.Counter;
import com.soldanor.message.BaseItem;
import com.soldanor.session.client.ClientContext;

public abstract class SessionBase implements ClientContext
{
  private static String[] sharedStrings;

  static
  {
    if (SessionBase.getSharedStrings() != null)
    {
      SessionBase.setSharedStrings(new String[4]);
    }
  }

  private String token = null;

  private final BaseItem config;

  public SessionBase(BaseItem config)
  {
    this.config = config;
    // While a shared array is set, each new session adds one to Counter's count.
    if (SessionBase.getSharedStrings() != null)
    {
      Counter.setCount(Counter.getCount() + 1);
    }
  }

  @Override
  public BaseItem getClientInfo()
  {
    return this.config;
  }

  public void setToken(String token)
  {
    this.token = token;
  }

  public String getToken()
  {
    return this.token;
  }

  public static void setSharedStrings(String[] strings)
  {
    SessionBase.sharedStrings = strings;
  }

  public static String[] getSharedStrings()
  {
    return SessionBase.sharedStrings;
  }

}
