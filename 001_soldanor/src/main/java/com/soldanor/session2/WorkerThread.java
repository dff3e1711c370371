/*
 * Named thread that calls SessionRunner.processNext for its session in an endless loop. Any
 * RuntimeException or Error is logged under a fixed tag, and the loop then goes on to the next
 * call.
 */
package com.soldanor.session2;

class WorkerThread extends Thread {
  final SessionRunner session;
  private static final String logTag;
  static {
    // decodes the obfuscated constant in place
    char[] chars = "".toCharArray();
    int index = 0;
    // The guard keeps the do-while off an empty array; each character is XORed with a key picked
    // by its position modulo 7.
    if (chars.length > 0)
    do {
      int mask;
      switch (index % 7) {
        case 0:
          mask = 113;
          break;
        case 1:
          mask = 126;
          break;
        case 2:
          mask = 53;
          break;
        case 3:
          mask = 4;
          break;
        case 4:
          mask = 113;
          break;
        case 5:
          mask = 108;
          break;
        default:
          mask = 8;
          break;
      }
      chars[index] = (char) (chars[index] ^ (116 ^ mask));
      index++;
    } while (index < chars.length);
    logTag = new String(chars).intern();
  }

  WorkerThread(SessionRunner session, String name) {
    super(name);
    this.session = session;
  }

  @Override
  public void run() {
    while (true) {
      try {
        SessionRunner.processNext(session);
      } catch (RuntimeException | Error e) {
        SessionRunner.getLogger().error(logTag, e);
      }
    }
  }
}
