/*
 * Handler that is asked whether it can take a client request with a token, and is told of
 * requests, boolean state changes and task results.
 */
package com.soldanor.session.listener;

import com.soldanor.subscriptions.ClientRequest;
import com.soldanor.transport.scheduling.TaskResult;

public interface RequestHandler
{

  public boolean canHandle(ClientRequest request, String token);

  public void onRequest(ClientRequest request, String key);

  public void onState(boolean state);

  public void onResult(TaskResult poll);
}
