/*
 * Walks one subscription through SubscriptionRegistry: it is created for an ItemSession,
 * subscribed to by name, and then released with unsubscribe. The metadata provider only records
 * new-session notifications. The bound list collects each session passed to the callback, so the
 * test can check that creating and subscribing both deliver the same session. After unsubscribe,
 * the requester's onItemReady releases a latch, the session is done, and a further subscribe must
 * throw SubscriptionException.
 */
package com.soldanor.message;

import static org.junit.Assert.*;

import com.soldanor.h.subscription.Notification;
import com.soldanor.init.Logger2;
import com.soldanor.interfaces.metadata.MetadataProvider;
import com.soldanor.map.ClientSettings;
import com.soldanor.session.SubscriptionException;
import com.soldanor.session.client.StatusFilters;
import com.soldanor.session.scheduling.ItemSession;
import com.soldanor.session.scheduling.RequestStatus;
import java.io.File;
import java.util.*;
import java.util.concurrent.*;
import org.junit.Test;

public class SubscriptionRegistryTest {
  @Test
  public void registersFindsAndReleasesASessionsSubscription() throws Exception {
    com.soldanor.init.Bootstrap.registerSingletons(Logger2.getLogger("reg"));
    List<String> notified = new ArrayList<>();
    MetadataProvider provider = new MetadataProvider() {
      public void init(Map p, File d) {}
      public String[] getItems(String u, String s, String g) { return null; }
      public String[] getSchema(String u, String s, String g, String sc) { return null; }
      public void notifyNewSession(String user, String id, Map ctx) { notified.add(user + "/" + id); }
    };
    SubscriptionRegistry registry = new SubscriptionRegistry();
    ItemSession session = new ItemSession(null, new Notification("ann", new ClientSettings(provider, "s1"), false));
    List<ItemSession> bound = new ArrayList<>();
    // The returned name is the id that the provider is told about, as the next assertion checks
    // with "ann/" + name.
    String name = registry.createSubscription(session, bound::add, new HashMap<>(), null);

    assertEquals(Arrays.asList("ann/" + name), notified);
    assertSame(session, registry.subscribe(name, bound::add, null));
    // Both createSubscription and subscribe passed the session to bound::add, which gives two
    // entries.
    assertEquals(Arrays.asList(session, session), bound);
    assertTrue(registry.getActiveSessions(false).contains(session));

    CountDownLatch ready = new CountDownLatch(1);
    RequestStatus.Requester requester = new RequestStatus.Requester() {
      public String getName() { return "r"; }
      public void onItemReady(String item) { ready.countDown(); }
    };
    // The release is awaited through the latch, with a 5 s limit, rather than assumed to be
    // complete when unsubscribe returns.
    registry.unsubscribe(name, new RequestStatus(StatusFilters.IMMEDIATE, requester, "bye"));
    assertTrue(ready.await(5, TimeUnit.SECONDS));
    assertTrue(session.isDone());
    try {
      registry.subscribe(name, bound::add, null);
      fail();
    } catch (SubscriptionException expected) {
      // released: not found (or, while its session ends, refused with the session's status)
    }
  }
}
