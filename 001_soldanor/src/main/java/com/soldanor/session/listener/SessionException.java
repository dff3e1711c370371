/*
 * Failure carrying only a message, built on BaseException.
 */
package com.soldanor.session.listener;

import com.soldanor.init.BaseException;

public class SessionException extends BaseException
{
  public SessionException(String message)
  {
    super(message);
  }
}
