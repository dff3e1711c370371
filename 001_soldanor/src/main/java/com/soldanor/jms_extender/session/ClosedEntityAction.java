package com.soldanor.jms_extender.session;

/**
 * What happens to the connection of a session that is closed: kept, dropped, or given back to
 * the locator (cached or released).
 */
enum ClosedEntityAction {
  KEEP, DROP, RELEASE
}
