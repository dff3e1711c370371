/*
 * Creates threads named after the data adapter they serve. Each name is a prefix built once at
 * class load, followed by the adapter's session id and connection name.
 */
package com.soldanor.jms_extender;

import java.util.concurrent.ThreadFactory;

class JmsExtenderThreadFactory
  implements ThreadFactory
{

  private static final String threadNamePrefix;

  static {
    // the prefix is stored XOR-encoded with a 7-value rolling key
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 7) {
        case 0:
          key = 52;
          break;
        case 1:
          key = 67;
          break;
        case 2:
          key = 70;
          break;
        case 3:
          key = 21;
          break;
        case 4:
          key = 51;
          break;
        case 5:
          key = 30;
          break;
        default:
          key = 63;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    threadNamePrefix = new String(chars).intern();
  }

  final JmsExtenderDataAdapter dataAdapter;

  

  JmsExtenderThreadFactory(JmsExtenderDataAdapter dataAdapter) {
    this.dataAdapter = dataAdapter;
  }


  
  @Override
  public Thread newThread(Runnable r) {
    // Session id and connection name are read from the adapter on every call, so threads made
    // after these change carry the new values. A null field appears in the name as the text null.
    String sessionId = dataAdapter.sessionId;
    String connectionName = dataAdapter.connectionName;
    return new Thread(r, threadNamePrefix + sessionId + "" + connectionName);
  }
  
}
