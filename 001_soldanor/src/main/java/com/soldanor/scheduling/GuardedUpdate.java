/*
 * Runs a subclass's doUpdate as one guarded step on a session. apply rejects a closed session,
 * then holds the status lock while it samples the open state and bandwidth frequency before and
 * after doUpdate. Outside the lock it updates the status and moves the registered rate to match.
 */
package com.soldanor.scheduling;

import com.soldanor.session2.InvalidSessionException;
import com.soldanor.subscriptions.errors.WaitInterruptedException;

public abstract class GuardedUpdate {
  final SessionContext context;

  private static final String errorMessage;
  static {
    // decodes the obfuscated constant in place
    char[] chars = "".toCharArray();
    int index = 0;
    // The guard keeps the do-while from touching index 0 of an empty array; each character is
    // XORed with a key picked by its position modulo 7.
    if (chars.length > 0) do {
      int mask;
      switch (index % 7) {
        case 0:
          mask = 120;
          break;
        case 1:
          mask = 92;
          break;
        case 2:
          mask = 18;
          break;
        case 3:
          mask = 37;
          break;
        case 4:
          mask = 85;
          break;
        case 5:
          mask = 117;
          break;
        default:
          mask = 48;
          break;
      }
      chars[index] = (char) (chars[index] ^ (61 ^ mask));
      index++;
    } while (index < chars.length);
    errorMessage = new String(chars).intern();
  }

  public GuardedUpdate(SessionContext context) {
    this.context = context;
  }

  public abstract void doUpdate() throws InvalidSessionException, WaitInterruptedException;

  public void apply() throws InvalidSessionException, WaitInterruptedException {
    boolean wasOpen;
    // A frequency stays 0 on any side where the session was not open, so a session that is not
    // open before or after compares equal and leaves the rates untouched.
    float contextFrequency = 0;
    boolean isOpen;
    float afterFrequency = 0;
    synchronized (SessionContext.getStatus(context)) {
      if (SessionContext.getStatus(context).isClosed()) {
        throw new InvalidSessionException(SessionContext.getStatus(context).getCode(),
            errorMessage, context.getSessionName(),
            SessionContext.getSettings(context).getServerAddress());
      }
      wasOpen = SessionContext.getStatus(context).isOpen();
      if (wasOpen) {
        contextFrequency = SessionContext.getSettings(context).getBandwidth().getFrequency();
      }
      doUpdate();
      isOpen = SessionContext.getStatus(context).isOpen();
      if (isOpen) {
        afterFrequency = SessionContext.getSettings(context).getBandwidth().getFrequency();
      }
    }
    SessionContext.getStatus(context).update(false);
    // the rate is re-registered only when the open state or the frequency changed
    if ((isOpen != wasOpen) || (contextFrequency != afterFrequency)) {
      // Example: open at 2.0, then at 5.0, unregisters 2.0 and registers 5.0; not open, then open
      // at 5.0, only registers 5.0.
      if (wasOpen) {
        context.unregisterRate(contextFrequency);
      }
      if (isOpen) {
        context.registerRate(afterFrequency);
      }
    }
  }
}
