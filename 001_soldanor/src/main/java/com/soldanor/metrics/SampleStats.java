package com.soldanor.metrics;

import java.util.concurrent.atomic.AtomicLong;

/** Counts samples and their total: the weight is the number of samples,
 * the total is the sum of their values. 
 */

public final class SampleStats implements Meter {
 private final AtomicLong events = new AtomicLong(0L);
 private final AtomicLong total = new AtomicLong(0L);
 private final AtomicLong observations = new AtomicLong(0L);
 
 public void increment() {
  this.events.incrementAndGet();
  this.total.incrementAndGet();
  this.observations.incrementAndGet();
 }

 public void addSample(long sample) {
  this.events.incrementAndGet();
  this.total.addAndGet(sample);
  this.observations.incrementAndGet(); 
 }
 
 public void addSampleWithCount(long sample, int addedEvents) {
  this.events.addAndGet(addedEvents);
  this.total.addAndGet(sample);
  this.observations.addAndGet(addedEvents);
 }
 
 @Override public long total() {
  return this.total.get(); 
 }

 @Override public long weight() {
  return this.events.get(); 
 }
 
 private final Snapshot snapshot = new Snapshot();

 @Override
 public synchronized void snapshot(Snapshot data)
 {
  final boolean checkSplits = Diagnostics.isTracing();
  assert data != null;
  
  /* Letti in ordine inverso rispetto agli aggiornamenti,
   * quindi couts non supera mai outs. */
  long couts    = this.observations.get();
  long samples  = this.total.get();
  long outs     = this.events.get();
  
  assert couts <= outs;
  
  if (couts == outs) {
   /* Caso frequente o comunque allineato. */
   data.weight = outs;
   data.total = samples;

   if (checkSplits) {
    snapshot.weight = data.weight;
    snapshot.total = data.total;    
   }
   return;
  }
  
  long elemOut = (couts + outs) / 2;  /* couts <= elemOut < outs */
  assert elemOut != outs;
  
  if (elemOut == this.snapshot.weight && samples > this.snapshot.total) {
   /* Stesso peso dell'ultimo snapshot ma il totale è avanzato:
    * si incrementa il peso. */
   assert elemOut == couts;
   ++elemOut;
  }
   
  data.weight = elemOut;
  data.total = samples;
  
  snapshot.weight = data.weight;
  snapshot.total = data.total; 
 }
}
