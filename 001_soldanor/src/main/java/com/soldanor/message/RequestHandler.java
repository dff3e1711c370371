/*
 * Single-method contract for handlers that take an ArrayHelper, a StreamSink and an Executor and
 * return an Outcome. A handler may throw any of four checked exception types.
 */
package com.soldanor.message;

import com.soldanor.async.Executor;
import com.soldanor.async.Outcome;
import com.soldanor.core.ConfigException;
import com.soldanor.core.ProtocolException;
import com.soldanor.m.request.RequestException;

public interface RequestHandler {
  Outcome
  handle(
          ArrayHelper requestContext,
          StreamSink responseManager,
          Executor executor)
          throws ConfigException,
          ProtocolException,
          CommandException,
          RequestException;
}
