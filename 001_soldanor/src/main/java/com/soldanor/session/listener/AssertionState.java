/*
 * Records once, at class load, whether assertions are off for SessionHandler.
 */
package com.soldanor.session.listener;

class AssertionState
{
  static final boolean assertionsDisabled = !SessionHandler.class.desiredAssertionStatus();
}
