package com.soldanor.metrics;

import java.util.concurrent.atomic.AtomicLong;

/* Tracks the weighted time during which the instrumented item is active:
 * weightedTime grows by the number of active entries times the elapsed
 * milliseconds. Taking two readings like this:
 * 
 * foo = weightedTime
 * ...
 * bar = weightedTime
 * 
 * and dividing (bar - foo) by the milliseconds elapsed between them
 * gives the average number of active entries during that span of time. */

public class TimedGauge implements Meter
{
 private final String name;
 
 protected long lastTime = 0;
 protected int active = 0;
 protected long weightedTime = 0;
 protected final AtomicLong amount = new AtomicLong(0);
 
 /* In caso di discrepanza (non necessariamente errore, potrebbe
  * essere situazione non ancora prevista in cui si conta) 
  * mando il log una sola volta. */ 
 protected boolean reported = false;
 
 protected void updateTime()
 {
  final long now = System.currentTimeMillis();
  
  weightedTime += active * (now - lastTime);
  lastTime = now;
 }
 
 public synchronized void enter() {
  updateTime();
  ++active;
 }
 
 public synchronized void exit() {
  updateTime();
  --active;
  if (active < 0 && !this.reported) {
   NumericUtils.getLogger().log(logPrefix + name);
   this.reported = true;
  }
 }
 
 public void add(int delta) {
  this.amount.addAndGet(delta);
 }
 
 @Override
 public long total() {
  return this.amount.get();
 }

 @Override
 public synchronized long weight() {
  updateTime();
  
  return weightedTime;
 }
 
 private Snapshot snapshot = new Snapshot();

 @Override
 public synchronized void snapshot(Snapshot data)
 {
  final boolean trace = Diagnostics.isChecking();
  assert data != null;
  
  updateTime();
  
  data.weight = weightedTime;
  
  if (data.weight == snapshot.weight) {
   data.total = snapshot.total;
   if (! trace) 
    return;
  }
  data.total = amount.get();
  
  snapshot.weight = data.weight;
  snapshot.total = data.total;
 }

 /* Stored encoded, decoded once when the class is loaded. */
 private static final String logPrefix;

 static {
  final char[] chars = "".toCharArray();
  int i = 0;
  if (chars.length > 0)
  do {
   final int mask;
   switch (i % 7) {
    case 0: mask = 81; break;
    case 1: mask = 71; break;
    case 2: mask = 121; break;
    case 3: mask = 63; break;
    case 4: mask = 92; break;
    case 5: mask = 112; break;
    default: mask = 68; break;
   }
   chars[i] = (char) (chars[i] ^ (99 ^ mask));
  } while (++i < chars.length);
  logPrefix = new String(chars).intern();
 }
 
 static String nameOf(final TimedGauge m) {
  return m.name;
 }

 public TimedGauge(String name) {
  this.name = name;
 }
}
