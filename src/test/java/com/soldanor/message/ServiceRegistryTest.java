/*
 * Checks that registering ServiceRegistry in a SingletonHolder context also makes the message,
 * session, dispatch and scheduling components available, and that the registry picks up the
 * context's enabled flag.
 */
package com.soldanor.message;

import static org.junit.Assert.*;

import com.soldanor.init.Logger2;
import com.soldanor.message.session.SessionComponent;
import com.soldanor.registry.ConnectionContext;
import com.soldanor.registry.SingletonHolder;
import com.soldanor.server.scheduling.SchedulingComponent;
import org.junit.Test;

public class ServiceRegistryTest {
  @Test
  public void registeringTheServicesBringsUpTheLayersOfTheirContext() throws Exception {
    ConnectionContext context = new ConnectionContext("svc");
    // Disabling the context before registration is expected to show up later in the registry's
    // enabled field.
    context.setEnabled(false);
    SingletonHolder.init(context, Logger2.getLogger("svc"));
    SingletonHolder.register(ServiceRegistry.class, context);

    assertFalse(SingletonHolder.getInstance(ServiceRegistry.class).enabled);
    assertNotNull(SingletonHolder.getInstance(MessageComponent.class));
    assertNotNull(SingletonHolder.getInstance(SessionComponent.class));
    assertNotNull(SingletonHolder.getInstance(DispatchComponent.class));
    assertNotNull(SingletonHolder.getInstance(SchedulingComponent.class));
  }
}
