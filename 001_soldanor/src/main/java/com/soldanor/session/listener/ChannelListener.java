/*
 * Callbacks for a channel: opened with a client context, closed, told of field errors, keyed
 * messages, forwards, flags and drops, and asked through two boolean state checks.
 */
package com.soldanor.session.listener;

import com.soldanor.data.store.FieldValue;
import com.soldanor.subscriptions.ErrorCodes;
import com.soldanor.session.client.ClientContext;

public interface ChannelListener
{
  public void onOpen(ClientContext context);

  public void onClose();

  public void onError(FieldValue field, String value);

  public void onMessage(ErrorCodes key, String message);

  public void onForward(String target, ErrorCodes request, String key);

  public void onFlag(String flags, boolean value);

  public void onDrop(String prefix);

  public boolean isReady();

  public boolean isDone();
}
