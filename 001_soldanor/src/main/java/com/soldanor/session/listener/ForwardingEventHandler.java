/*
 * Event handler that forwards each callback it overrides to a wrapped handler. It leaves
 * onStreamUpdate and onStreamData to the inherited defaults, which call this object's onUpdate and
 * onData. Stream traffic therefore reaches the delegate through those two methods, and through any
 * subclass override of them, never through the delegate's own onStreamUpdate or onStreamData.
 */
package com.soldanor.session.listener;

import com.soldanor.core.ConfigException;
import com.soldanor.data.util.StateLog;
import com.soldanor.map.ItemUpdate;
import com.soldanor.text.ProtocolException;
import com.soldanor.stream.StreamEvent;
import com.soldanor.stream.StreamSource;
import com.soldanor.protocol.errors.KeyFieldException;

public class ForwardingEventHandler implements EventHandler
{
  private final EventHandler delegate;

  public ForwardingEventHandler(EventHandler delegate)
  {
    // A null delegate is accepted here and fails only on the first forwarded call.
    this.delegate = delegate;
  }

  @Override
  public void onHeader(StreamSource source) throws ProtocolException
  {
    this.delegate.onHeader(source);
  }

  @Override
  public StateLog getState()
  {
    return this.delegate.getState();
  }

  @Override
  public void onEvent(StreamSource source, StreamEvent event)
  {
    // onEvent, onFailure, onText, onException and onClosed come from StreamHandler rather than
    // EventHandler.
    this.delegate.onEvent(source, event);
  }

  @Override
  public void onFailure(StreamSource source, ProtocolException failure)
  {
    this.delegate.onFailure(source, failure);
  }

  @Override
  public void onUpdate(StreamSource source, KeyFieldException update)
  {
    this.delegate.onUpdate(source, update);
  }

  @Override
  public void onData(StreamSource source, ConfigException data)
  {
    this.delegate.onData(source, data);
  }

  @Override
  public void onEnd(StreamSource source, ItemUpdate update)
  {
    this.delegate.onEnd(source, update);
  }

  @Override
  public void onText(StreamSource source, String text)
  {
    this.delegate.onText(source, text);
  }

  @Override
  public void onException(StreamSource source, Throwable e)
  {
    this.delegate.onException(source, e);
  }

  @Override
  public void onClosed(StreamSource source)
  {
    this.delegate.onClosed(source);
  }

}
