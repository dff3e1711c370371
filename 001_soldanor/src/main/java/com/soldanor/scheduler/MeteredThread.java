/*
 * Thread base that times its own work with up to three meters, each created from a ChannelFactory
 * at construction and closed when execute returns or throws. Callers pass the time of the last
 * event to markTime, recordStart or recordSpan, and recordSpan splits a span between the second
 * and third meters using the time addEvent has accumulated in elapsed. After finish, recordSpan
 * records nothing. newEvents returns an EventLog bound to the request queue when one was given.
 */
package com.soldanor.scheduler;

import com.soldanor.init.Logger2;
import com.soldanor.init.Strings;

import java.util.function.Supplier;

public abstract class MeteredThread extends Thread {
    static final boolean assertionsDisabled = !MeteredThread.class.desiredAssertionStatus();
    protected static final Logger2 tracker;
    private final Meter counterA;
    private final Meter counterB;
    private final Meter counterC;
    /**
     * May be null; it decides whether newEvents returns a FutureSlot.
     */
    private final RequestQueue pool;
    private final EventLog events = new EventLog();
    /**
     * Sum of the times returned by events.trace across addEvent calls; only setElapsed resets it.
     */
    private long elapsed;
    private boolean finished;
    private static final int timeoutA;
    private static final int timeoutB;

    public MeteredThread(String threadName, ThreadGroup tg, ChannelFactory metricsA, ChannelFactory metricsB, ChannelFactory metricsC, RequestQueue pool) {
        super(tg, threadName);
        this.counterA = metricsA.newMeter();
        this.counterB = metricsB.newMeter();
        if (metricsC != null) {
            this.counterC = metricsC.newMeter();
        } else {
            this.counterC = null;
        }
        this.pool = pool;
    }

    protected boolean isFinished() {
        return this.finished;
   }

   /**
    * Records now minus lastEvent on the first meter and returns now, so the caller can pass it as
    * the next lastEvent.
    */
   public long markTime(long lastEvent) {
      long now = System.currentTimeMillis();
      counterA.record(now - lastEvent, now, this);
      return now;
   }

    /**
     * Does nothing once finished. Without error the second meter gets the span minus traced time,
     * and the third gets the traced time when it is positive; on error the third gets the whole
     * span. Example: lastEvent 100, now 160, elapsed 15, no error gives 45 on the second meter and
     * 15 on the third.
     */
    public void recordSpan(long lastEvent, long now, boolean error) {
        int[] table = ScopeNode.getSentinelTable();
        if (!this.finished) {
            long span = now - lastEvent;
            if (!error) {
                counterB.record(span - elapsed, now, this);
                if (counterC == null || elapsed <= 0L) {
                    return;
                }
                counterC.record(elapsed, now, this);
                // The sentinel table is non-null unless it was set to null, so a successful span
                // ends here instead of also recording the whole span below.
                if (table != null) {
                    return;
                }
            }

            if (counterC != null) {
                counterC.record(span, now, this);
            }
        }
    }

   /**
    * Like markTime, but without returning the timestamp.
    */
   public void recordStart(long lastEvent) {
      long now = System.currentTimeMillis();
      counterA.record(now - lastEvent, now, this);
   }
   
   public final void flushEvents() {
      events.flush();
   }
   
   public final void addEvent(Supplier<String> event, Logger2 logger) {
      long elapsed = this.events.trace(event, logger);
      this.elapsed += elapsed;
   }

   /**
    * With assertions on, a second call throws; with them off, the flag is simply set again.
    */
   public void finish() {
      if (assertionsDisabled || !finished) {
         finished = true;
         return;
      }
      throw new AssertionError();
   }

   public void recordElapsed(long elapsed) {
      if (counterC != null) {
         counterC.record(elapsed, System.currentTimeMillis(), this);
      }
   }
   
   /**
    * Each call creates a new log; only threads constructed with a request queue get a FutureSlot.
    */
   public EventLog newEvents() {
      if (pool != null)
         return new FutureSlot(pool, this);
      else
         return new EventLog();
   }

    protected abstract void execute();

    @Override
    public void run() {
      try {
          execute();
      } finally {
          counterA.close();
          counterB.close();
          if (counterC != null) {
              counterC.close();
          }

      }

   }
   static {
       // decodes the packed string constants with key 72
       String[] strings = new String[3];
       // Same chunked decoding as in ConnectionHost, but over a single block: each character is
       // XORed with the key combined with a seven-step mask cycle, and the character after each
       // chunk gives the next length.
       int count = 0;
       String packed = "";
       int packedLength = ""
               .length();
       char chunkLength = ' ';
       int pos = -1;
       while (true) {
           if (packed.isEmpty()) break;
           pos++;
           char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
           int j = 0;
           do {
               int mask;
               switch (j % 7) {
               case 0:
                   mask = 94;
                   break;
               case 1:
                   mask = 47;
                   break;
               case 2:
                   mask = 119;
                   break;
               case 3:
                   mask = 125;
                   break;
               case 4:
                   mask = 113;
                   break;
               case 5:
                   mask = 66;
                   break;
               default:
                   mask = 94;
                   break;
               }
               chars[j] = (char) (chars[j] ^ (72 ^ mask));
               j++;
           } while (j < chars.length);
           strings[count++] = new String(chars).intern();
           if ((pos += chunkLength) < packedLength) {
               chunkLength = packed.charAt(pos);
               continue;
           }
           break;
       }
       // Entry 2 names the logger, and entries 0 and 1 name integer settings with defaults 1000
       // and 10000.
       tracker = Logger2.getLogger(strings[2]);
       timeoutA = Strings.getInt(strings[0], 1000);
       timeoutB = Strings.getInt(strings[1], 10000);
   }

    static int getTimeoutB() {
        return timeoutB;
    }

    static int getTimeoutA() {
        return timeoutA;
    }

    /**
     * Package-level setter for the private traced time, returning the assigned value.
     */
    static long setElapsed(MeteredThread meteredThread, long elapsed) {
        return meteredThread.elapsed = elapsed;
    }

    /**
     * Package-level setter for the finished flag; passing false lets recordSpan record again.
     */
    static boolean setFinished(MeteredThread meteredThread, boolean finished) {
        return meteredThread.finished = finished;
    }
}
