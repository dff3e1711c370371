/*
 * Contract for a connection transport. It covers socket ownership, options, connecting, pausing
 * and flushing, and checks for activity and establishment. It also covers release and close,
 * timing helpers over long values, flag tests, and registration of retry handlers that report
 * success as a boolean.
 */
package com.soldanor.session.listener;

import com.soldanor.session2.TransportException;
import com.soldanor.transport.TransportOptions;
import com.soldanor.session.client.RetryHandler;

import java.net.Socket;

public interface Transport
{

  public boolean isOwnedBy(Socket socket);

  /**
   * Only setOptions, connect, pause and flush declare the checked TransportException.
   */
  public void setOptions(TransportOptions options) throws TransportException;
  
  public void connect() throws TransportException;
  
  public boolean isActive();
  
  public boolean isEstablished();
  
  public void release();
  
  public void close();
  
  public void setDelay(long delayt);
  
  public long offset(long delay);

  public Integer getPort();

  public long clamp(long value);

  public void pause(long msec) throws TransportException;

  public boolean supports(int flags);

  public boolean has(int flags);
  
  public void flush() throws TransportException;
  
  public long getTimeout();

  public long elapsed();

  public long scale(long value);
  
  public boolean register(RetryHandler conn);

  public boolean unregister(RetryHandler conn);

  public boolean isEncrypted();
}
