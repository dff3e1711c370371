package com.soldanor.scheduling;

import static org.junit.Assert.*;

import com.soldanor.session.client.ConnectionControl;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class StreamTasksTest {
  private final List<Boolean> opened = new ArrayList<>();
  private final StreamSupervisor supervisor = new StreamSupervisor(opened::add);
  private final SessionContext session =
      new SessionContext("s1", new SessionContext.Settings("host", new SessionContext.Bandwidth(0)));

  /**
   * Each call returns a new proxy object, so two calls give two distinct connections.
   */
  private static ConnectionControl connection() {
    return (ConnectionControl) Proxy.newProxyInstance(ConnectionControl.class.getClassLoader(),
        new Class<?>[] {ConnectionControl.class}, (p, m, a) -> null);
  }

  @Test
  public void unsubscribeReleasesOnlyTheActiveConnection() throws Exception {
    ConnectionControl active = connection();
    StreamSupervisor.getActiveSlot(supervisor).assign(active, true);
    // A one-minute timer stands for a pending retry, so the test can see whether unsubscribe
    // cancels it.
    StreamSupervisor.getRetryTimer(supervisor).schedule(() -> { }, 60000);

    // Unsubscribing a connection that is not the active one is expected to leave both the slot and
    // the timer as they were.
    new UnsubscribeTask(supervisor, session, connection()).apply();
    assertTrue(StreamSupervisor.getActiveSlot(supervisor).holds(active));
    assertTrue(StreamSupervisor.getRetryTimer(supervisor).isPending());

    // Unsubscribing the active connection is expected to empty the slot and cancel the pending
    // retry.
    new UnsubscribeTask(supervisor, session, active).apply();
    assertNull(StreamSupervisor.getActiveSlot(supervisor).getConnection());
    assertFalse(StreamSupervisor.getRetryTimer(supervisor).isPending());
  }

  @Test
  public void resetDropsTheSubscriptionAndRestarts() throws Exception {
    StreamSubscription sub = new StreamSubscription(null);
    StreamSupervisor.getActiveSlot(supervisor).assign(connection(), true);
    StreamSupervisor.getActiveSlot(supervisor).add(sub);
    // A second subscription waits in the queue so the reset can be seen to clear it as well.
    StreamSupervisor.getQueue(supervisor).add(new StreamSubscription(null));

    new ResetSubscriptionTask(supervisor, session, sub, true).apply();
    assertNull(StreamSupervisor.getActiveSlot(supervisor).getConnection());
    assertTrue(StreamSupervisor.getActiveSlot(supervisor).getSubscriptions().isEmpty());
    assertTrue(StreamSupervisor.getQueue(supervisor).isEmpty());
    // After the reset the callback has been called exactly once, with true.
    assertEquals(List.of(true), opened);
  }
}
