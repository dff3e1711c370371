/*
 * A codec context that keeps a ProtocolContext for its processors and hands static dispatch over
 * to the inherited routing.
 */
package com.soldanor.protocol;

import com.soldanor.message.ArrayHelper;
import com.soldanor.message.CodecBase;
import com.soldanor.message.CommandException;
import com.soldanor.message.Processor;
import com.soldanor.subscriptions.SubscriptionTable;

class CodecContext extends CodecBase {

  final ProtocolContext context;

  CodecContext(ProtocolContext context) {
    super();
    this.context = context;
  }

  @Override
  protected Processor newContext() {
    // Passes this instance to the factory, so each new processor can reach the shared context
    // field.
    return ContextProcessor.create(ContextProcessor.class, this);
  }

  static void dispatch(ArrayHelper helper, SubscriptionTable subscriptions, String name)
      throws DispatchException, CommandException {
    route(helper, subscriptions, name);
  }
}
