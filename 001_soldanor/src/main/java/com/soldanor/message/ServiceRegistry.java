/*
 * Holder that reads the enabled flag from the inherited context during construction. It then
 * requests four component classes through the base class: message, session, dispatch and
 * scheduling.
 */
package com.soldanor.message;

import com.soldanor.message.session.SessionComponent;
import com.soldanor.registry.Rethrowable;
import com.soldanor.registry.SingletonHolder;
import com.soldanor.server.scheduling.SchedulingComponent;

public class ServiceRegistry extends SingletonHolder {
  public final boolean enabled;

  private static final String lookupName = "".intern();

  public ServiceRegistry() throws Rethrowable {
    super(lookupName);

    this.enabled = context.isEnabled();

    request(MessageComponent.class);
    request(SessionComponent.class);
    request(DispatchComponent.class);
    request(SchedulingComponent.class);
  }
}
