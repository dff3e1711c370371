/*
 * Abstract base for command requests that fixes the SelectableTask type parameters to
 * CommandException and ConfigException and passes its constructor arguments straight through.
 */
package com.soldanor.message;

import com.soldanor.async2.SelectableTask;
import com.soldanor.core.ConfigException;
import com.soldanor.runtime.LogSession;

public abstract class AbstractCommandRequest extends SelectableTask<CommandException, ConfigException> {
  public AbstractCommandRequest(int id, LogSession options, String pendingKey) {
    super(id, options, pendingKey);
  }
}
