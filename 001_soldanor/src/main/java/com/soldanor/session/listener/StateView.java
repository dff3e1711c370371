/*
 * Read-only boolean state checks plus access to a configuration item.
 */
package com.soldanor.session.listener;

import com.soldanor.message.BaseItem;

public interface StateView
{

  boolean isOpen();

  boolean isClosed();

  boolean isConnected();

  boolean isPolling();

  boolean isSecure();

  boolean isIdle();

  BaseItem getConfig();

}
