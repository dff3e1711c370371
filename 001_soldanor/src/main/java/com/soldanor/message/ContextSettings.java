/*
 * Holder that captures the SubscriptionRegistry instance and two flags from the inherited context
 * while it is built. It calls request(ServerConfig.class) before reading them. pushEnabled is the
 * negation of the context's push-disabled flag.
 */
package com.soldanor.message;

import com.soldanor.registry.Rethrowable;
import com.soldanor.registry.SingletonHolder;

public class ContextSettings extends SingletonHolder {
  private static final String lookupName = "".intern();

  public final SubscriptionRegistry subscriptionRegistry;
  public final boolean pushEnabled;
  public final boolean retryEnabled;

  public ContextSettings() throws Rethrowable {
    super(ContextSettings.lookupName);

    request(ServerConfig.class);

    this.subscriptionRegistry = SubscriptionRegistry.getInstance();
    this.pushEnabled = !context.isPushDisabled();
    this.retryEnabled = context.isRetryEnabled();
  }
}
