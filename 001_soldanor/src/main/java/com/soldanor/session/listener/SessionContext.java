package com.soldanor.session.listener;

import com.soldanor.core.ConfigException;
import com.soldanor.items.listener.ListenerConfig;
import com.soldanor.items.listener.RoutedListener;
import com.soldanor.session.client.ProtocolFlags;
import com.soldanor.transport.scheduling.TaskResult;
import com.soldanor.scheduling.ThreadFlags;
import com.soldanor.session.scheduling.OutboundFrame;

import java.util.concurrent.Executor;

public interface SessionContext
{
  public void addListener(TimeoutListener listener);

  public void route(RoutedListener listener, SessionBase session, String key) throws ConfigException;

  public void reset();

  public void complete(TaskResult result, long time);

  public void apply(ListenerConfig config);

  public Transport getTransport();

  public ProtocolFlags getRequest();

  public void setProtocol(ProtocolFlags flags);

  public ThreadFlags getStatus();

  /** Sets where the frames of the session are written. */
  public void bindDispatcher(Executor dispatcher);

  /** Sends a frame; the stamp is the time of its data, -1 for none. */
  public void send(OutboundFrame message, long stamp);

}
