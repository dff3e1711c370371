/*
 * Keeps a reference count per SubscriptionKey, holding a key in the map only while its count is
 * positive. retain and release change a count under a lock on the key object, so paired calls for
 * one key run one at a time while different keys proceed in parallel. The other methods read the
 * live map without that lock, to send a record to every key or to total counts and names by
 * streaming flag.
 */
package com.soldanor.snapshot;

import com.soldanor.init.Strings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RefCountedSet {
  private final ConcurrentHashMap<SubscriptionKey, Integer> counts;
   
  private static final Integer ONE = Integer.valueOf(1);
  private static final int initialCapacity;
  private static final double loadFactor;
  static {
    // Decodes the setting keys packed as length-prefixed chunks
    String[] keys = new String[2];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    // The first chunk length comes from this constant; each later length is the character just
    // after the previous chunk, and the pos++ at the top of the loop steps past it before the next
    // substring.
    char chunkLength = '\u001d';
    int pos = -1;
    while (true) {
      if (packedLength == 0) break;
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int k = 0;
      do {
        int mask;
        switch (k % 7) {
          case 0: mask = 51; break;
          case 1: mask = 91; break;
          case 2: mask = 24; break;
          case 3: mask = 69; break;
          case 4: mask = 67; break;
          case 5: mask = 42; break;
          default: mask = 4; break;
        }
        chars[k] = (char) (chars[k] ^ (11 ^ mask));
        k++;
      } while (k < chars.length);
      keys[count++] = new String(chars).intern();
      if ((pos += chunkLength) < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      break;
    }
    // 0.75 and 16 are passed as the defaults for these two settings.
    loadFactor = Strings.getDouble(keys[1], 0.75);
    initialCapacity = Strings.getInt(keys[0], 16);
  }
  public RefCountedSet(int capacityHint) {
    // The hint becomes the map's concurrency level, clamped to at least 16, while the configured
    // capacity and load factor size the table; for example a hint of 4 gives 16 and a hint of 64
    // stays 64.
    int theCapacity = (capacityHint >= 16) ? capacityHint : 16;
    this.counts = new ConcurrentHashMap<>(initialCapacity, (float)loadFactor, theCapacity);
  }
  
  public void retain(SubscriptionKey client) {
    // Holding the key's lock makes get-then-put one step with respect to release on the same key,
    // so two retains cannot both read a count of 2 and store 3.
    synchronized (client) {
      Integer count = counts.get(client);
      if (count != null) {
        counts.put(client, count.intValue() + 1);
      } else {
        counts.put(client, ONE);
      }
    }
  }
  
  public boolean release(SubscriptionKey client) {
    synchronized (client) {
      Integer oldCount = counts.get(client);
      if (oldCount != null) {
        int toInt = oldCount.intValue();
        // A count of 1 removes the key instead of storing 0, so isEmpty and the loops see only
        // live keys; false means the key had no count.
        if (toInt == 1)
          counts.remove(client);
        else
          counts.put(client, toInt - 1);
        return true;
      }
      return false;
    }
  }
  
  public int sendTo(RecordBase recBase) {
    int count = 0;
    // count rises once per key, so the result is the number of distinct keys sent to, not the sum
    // of their counts.
    for (Iterator<SubscriptionKey> it = counts.keySet().iterator(); it.hasNext(); count++)
      it.next().send(recBase); 
    return count;
  }
  
  public boolean isEmpty() {
    return counts.isEmpty();
  }
  
  public int countByFlag(boolean isStreaming) {
    int sum = 0;
    for (Map.Entry<SubscriptionKey, Integer> entry : counts.entrySet()) {
      if (isStreaming == entry.getKey().isStreaming())
        sum += entry.getValue().intValue(); 
    } 
    return sum;
  }
  
  public ArrayList<String> namesByFlag(boolean isStreaming) {
    int keysSize = this.counts.size();
    // Presizes with ten percent headroom over the current key count; for example 50 keys gives
    // capacity 55.
    ArrayList<String> result = new ArrayList<>(keysSize + (keysSize / 10));
    for (SubscriptionKey toProc : this.counts.keySet()) {
      if (isStreaming == toProc.isStreaming())
        result.add(toProc.getName()); 
    } 
    return result;
  }
}
