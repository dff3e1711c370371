/*
 * Checks that registering SingletonHolders on two threads does not deadlock when one singleton
 * waits for another that looks the first one up. Requester's constructor requests Builder.
 * Builder's constructor signals building, spins until the requester thread is WAITING, and then
 * calls getInstance(Requester.class). The test starts the builder thread first, waits for the
 * building signal, then starts the requester, and expects both threads to finish within two
 * seconds each.
 */
package com.soldanor.registry;

import static org.junit.Assert.*;

import com.soldanor.init.Logger2;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;

public class SingletonHolderTest {
  /**
   * Released by Builder's constructor, so the requester thread starts only once a Builder is being
   * built.
   */
  static final CountDownLatch building = new CountDownLatch(1);
  /**
   * Set before either thread starts so that Builder can poll its state, and volatile so the
   * builder thread sees that write.
   */
  static volatile Thread requesterThread;

  /** Asks for a Builder in its constructor: made by getInstance, the request waits until it is registered. */
  public static class Requester extends SingletonHolder {
    public Requester() throws Rethrowable {
      super("requester");
      request(Builder.class);
    }
  }

  /** Looks up the Requester once the thread serving the Requester's requests waits for this Builder. */
  public static class Builder extends SingletonHolder {
    public Builder() throws Rethrowable {
      super("builder");
      building.countDown();
      // The spin gives up after 5 s even if the requester never waits, so a timing miss cannot
      // hang the builder.
      long deadline = System.currentTimeMillis() + 5000;
      while (requesterThread.getState() != Thread.State.WAITING && System.currentTimeMillis() < deadline) {
        Thread.onSpinWait();
      }
      getInstance(Requester.class);
    }
  }

  @Test
  public void servingPendingRequestsLetsAnotherThreadLookUpTheRequester() throws Exception {
    ConnectionContext context = new ConnectionContext("holder");
    SingletonHolder.init(context, Logger2.getLogger("holder"));
    // A Requester is obtained on the test thread before the two registering threads are created.
    assertNotNull(SingletonHolder.getInstance(Requester.class));
    requesterThread = registering(Requester.class, context);
    Thread builderThread = registering(Builder.class, context);
    builderThread.start();
    building.await();
    requesterThread.start();

    builderThread.join(2000);
    requesterThread.join(2000);
    assertFalse(builderThread.isAlive());
    assertFalse(requesterThread.isAlive());
  }

  private static Thread registering(Class<? extends SingletonHolder> type, ConnectionContext context) {
    Thread thread = new Thread(() -> {
      try {
        SingletonHolder.register(type, context);
      } catch (Rethrowable e) {
        throw new RuntimeException(e);
      }
    });
    // Daemon threads keep a stuck pair from holding the run open, and the test then fails on
    // isAlive.
    thread.setDaemon(true);
    return thread;
  }
}
