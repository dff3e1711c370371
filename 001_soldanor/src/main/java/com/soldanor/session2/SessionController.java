package com.soldanor.session2;

import com.soldanor.scheduler.TimerSource;

import java.util.function.LongConsumer;

/**
 * Restarts the stream of a session. Each restart is numbered by the session's sequence; unless it
 * is immediate, it waits on the timer, which carries the sequence it was set for, and a timer that
 * fires after a newer restart (another sequence) does nothing. The stream is opened again, for its
 * sequence, on the runner's threads.
 */
class SessionController {
  private final TimerSource timer;
  private final SessionRunner runner;
  private final LongConsumer opener;
  private final long delay;
  volatile long sequence;

  /**
   * @param opener opens the stream again; it is given the sequence of the restart
   * @param delay how long a restart that is not immediate waits (ms)
   */
  SessionController(TimerSource timer, SessionRunner runner, LongConsumer opener, long delay) {
    this.timer = timer;
    this.runner = runner;
    this.opener = opener;
    this.delay = delay;
  }

  /** Restarts the stream, from the given time: at once, or after the delay. */
  void restart(long now, boolean immediate) {
    long next;
    synchronized (this) {
      next = ++sequence;
    }
    if (immediate) {
      advance(this, next);
    } else {
      timer.schedule(new SequenceWatcher(this), next, now + delay);
    }
  }

  /** Opens the stream again for the sequence, on the runner. */
  static void advance(SessionController owner, long sequence) {
    owner.runner.execute(() -> owner.opener.accept(sequence));
  }
}
