package com.soldanor.message;

import com.soldanor.async.Executor;
import com.soldanor.async.Outcome;
import com.soldanor.core.ConfigException;
import com.soldanor.protocol.ProtocolException;
import com.soldanor.protocol.request.RequestException;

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
