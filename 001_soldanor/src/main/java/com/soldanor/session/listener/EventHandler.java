/*
 * Stream handler whose two stream callbacks forward by default to its own onUpdate and onData.
 * Implementers therefore handle updates and data once, under this interface's types. It also adds
 * header, state and end callbacks.
 */
package com.soldanor.session.listener;

import com.soldanor.core.ConfigException;
import com.soldanor.data.util.StateLog;
import com.soldanor.map.ItemUpdate;
import com.soldanor.text.ProtocolException;
import com.soldanor.stream.StreamConfigException;
import com.soldanor.stream.StreamHandler;
import com.soldanor.stream.StreamKeyFieldException;
import com.soldanor.stream.StreamSource;
import com.soldanor.protocol.errors.KeyFieldException;

public interface EventHandler extends StreamHandler
{
  public void onHeader(StreamSource source) throws ProtocolException;

  public StateLog getState();

  public void onUpdate(StreamSource source, KeyFieldException update);

  @Override
  public default void onStreamUpdate(StreamSource source, StreamKeyFieldException update)
  {
    // This compiles because a StreamKeyFieldException is a KeyFieldException, so overriding
    // onUpdate alone covers stream updates.
    this.onUpdate(source, update);
  }

  public void onData(StreamSource source, ConfigException data);

  @Override
  public default void onStreamData(StreamSource source, StreamConfigException data)
  {
    this.onData(source, data);
  }

  public void onEnd(StreamSource source, ItemUpdate update);
}
