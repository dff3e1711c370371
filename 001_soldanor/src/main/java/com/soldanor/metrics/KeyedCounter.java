package com.soldanor.metrics;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class KeyedCounter {
 private final AtomicLong nullCount = new AtomicLong(0);
 
 private final ConcurrentHashMap<String, AtomicLong> counters = new ConcurrentHashMap<>(); 
 
 public void increment(String key) {
  /* Le chiavi 'null' si contano a parte. */ 
  if (key == null) {
   nullCount.incrementAndGet();
   return; 
  }
  
  counters.computeIfAbsent(key, k -> new AtomicLong(0)).incrementAndGet();
 }
 
 public void decrement(String key) {
  if (key == null) {
   nullCount.decrementAndGet();
   return; 
  }

  final AtomicLong al = counters.get(key);
  assert al != null && al.get() >= 1L;
  if (al.decrementAndGet() == 0L) {
   /* Arrivato a zero, l'entry viene rimosso dalla mappa. */
   AtomicLong prev = counters.remove(key);
   if (prev != null && prev.get() > 0L) {
    /* Un increment() concorrente ha aumentato l'entry appena rimosso:
     * lo si conta di nuovo su un entry nuovo. */
    increment(key);
   }
  }
 }
 
 public Map<String, Long> getStats(String key) {

  assert ! this.counters.containsKey(key);
  TreeMap<String, Long> tm = new TreeMap<>();
  counters.forEach((eKey, count) -> putIfPositive(count.get(), eKey, tm));
  
  /* Il conteggio delle chiavi 'null' va sotto la chiave indicata. */
  putIfPositive(nullCount.get(), key, tm);
  return tm;
 }
 
 private void putIfPositive(long count, String key, Map<String, Long> map)
 {
  if (count > 0L) {
   Long prev = map.put(key, count);
   assert prev == null;
  }
 }
}
