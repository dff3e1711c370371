/*
 * Streaming subscription whose text form is a fixed label followed by the id string, and which
 * resolves no item handle for any name.
 */
package com.soldanor.snapshot;

import com.soldanor.core.session.Subscriber;
import com.soldanor.data.source.ItemHandle;
import com.soldanor.interfaces.metadata.Mode;

public class DefaultItemSubscription extends AbstractSubscription {
  private static final String label;

  static {
    char[] chars = "".toCharArray();
    int k = 0;
    if (chars.length > 0)
    do {
      int mask;
      switch (k % 7) {
        case 0: mask = 121; break;
        case 1: mask = 64; break;
        case 2: mask = 2; break;
        case 3: mask = 56; break;
        case 4: mask = 68; break;
        case 5: mask = 125; break;
        default: mask = 52; break;
      }
      chars[k] = (char) (chars[k] ^ (45 ^ mask));
      k++;
    } while (k < chars.length);
    label = new String(chars).intern();
  }
  
  public DefaultItemSubscription(Subscriber isor, long id, Mode mode) {
    // The streaming flag is always true for this type.
    super(isor, id, true, mode);
  }
    
  @Override
  public ItemHandle lookupItem(String s) {
    return null;
  }
  
  @Override
  public String toString() {
    return label + idString();
  }
}
