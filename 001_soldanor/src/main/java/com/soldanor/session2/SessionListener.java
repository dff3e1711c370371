/*
 * Callbacks for session events: subscriptions, messages, end reasons, responses with a success
 * flag, progress counts, connections and requests, I/O and other errors, flushes and disconnects,
 * plus setPaused to switch pausing on or off.
 */
package com.soldanor.session2;

import com.soldanor.core.ConfigException;
import com.soldanor.session.client.ConnectionControl;
import com.soldanor.scheduling.StreamSubscription;
import com.soldanor.snapshot.RecordBase;

import java.io.IOException;

public interface SessionListener {
  void onSubscription(StreamSubscription subscription);

  void onMessage(ConfigException message);

  void onEvent(EndReason event);

  void onResponse(RecordBase response, boolean success);

  void onProgress(long sessionId, long extra);

  void onConnected(ConnectionControl conn);

  void onIoError(IOException ex);

  void onError(Throwable error);

  void onFlush();

  void onDisconnect();

  void onRequest(ConnectionControl conn, boolean streaming);

  void setPaused(boolean paused);
}
