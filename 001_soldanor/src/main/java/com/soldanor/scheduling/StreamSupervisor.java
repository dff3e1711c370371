package com.soldanor.scheduling;

import com.soldanor.session.client.ConnectionControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

/**
 * Supervises the stream of a session: the connection that carries it now (its active slot, with
 * the subscriptions it carries), the subscriptions queued for the next connection, the timer that
 * retries a lost stream, and the restart of the stream, refreshing its subscriptions when told.
 */
public class StreamSupervisor {

  /** The connection that carries the stream, whether it streams, and the subscriptions it carries. */
  public static class ActiveSlot {
    private ConnectionControl connection;
    private boolean streaming;
    private final List<StreamSubscription> subscriptions = new ArrayList<>();

    /** Makes the connection (null for none) the one carrying the stream. */
    public synchronized void assign(ConnectionControl connection, boolean streaming) {
      this.connection = connection;
      this.streaming = connection != null && streaming;
    }

    public synchronized boolean holds(ConnectionControl connection) {
      return this.connection != null && this.connection == connection;
    }

    public synchronized ConnectionControl getConnection() {
      return connection;
    }

    public synchronized boolean isStreaming() {
      return streaming;
    }

    public synchronized void add(StreamSubscription subscription) {
      subscriptions.add(subscription);
    }

    public synchronized void remove(StreamSubscription subscription) {
      subscriptions.remove(subscription);
    }

    public synchronized List<StreamSubscription> getSubscriptions() {
      return new ArrayList<>(subscriptions);
    }
  }

  /** The pending retry of the stream, on a shared timer; a new retry replaces the pending one. */
  public static class RetryTimer {
    private static final Timer timer = new Timer(true);
    private TimerTask pending;

    public synchronized void schedule(Runnable retry, long delay) {
      cancel();
      pending = new TimerTask() {
        @Override
        public void run() {
          retry.run();
        }
      };
      timer.schedule(pending, delay);
    }

    /** Cancels the pending retry, if any. */
    public synchronized void cancel() {
      if (pending != null) {
        pending.cancel();
        pending = null;
      }
    }

    public synchronized boolean isPending() {
      return pending != null;
    }
  }

  private final ActiveSlot activeSlot = new ActiveSlot();
  private final Queue<StreamSubscription> queue = new ConcurrentLinkedQueue<>();
  private final RetryTimer retryTimer = new RetryTimer();
  private final Consumer<Boolean> opener;
  private int restarts;

  /** @param opener opens the stream again; it is told whether to refresh the subscriptions. */
  public StreamSupervisor(Consumer<Boolean> opener) {
    this.opener = opener;
  }

  static ActiveSlot getActiveSlot(StreamSupervisor owner) {
    return owner.activeSlot;
  }

  static Queue<StreamSubscription> getQueue(StreamSupervisor owner) {
    return owner.queue;
  }

  static RetryTimer getRetryTimer(StreamSupervisor owner) {
    return owner.retryTimer;
  }

  /** Opens the stream again, dropping a pending retry. */
  static void restart(StreamSupervisor owner, boolean refresh) {
    owner.retryTimer.cancel();
    synchronized (owner) {
      owner.restarts++;
    }
    owner.opener.accept(refresh);
  }

  public synchronized int getRestarts() {
    return restarts;
  }
}
