package com.soldanor.scheduling;

import static org.junit.Assert.*;

import java.lang.reflect.Constructor;
import java.util.concurrent.CompletableFuture;
import org.junit.Test;

public class LockedSectionTest {
  @Test
  public void aHeldSectionIsReentrantForItsThreadOnly() throws Exception {
    Constructor<LockedSection> c = LockedSection.class.getDeclaredConstructor(Queue.class);
    c.setAccessible(true);
    LockedSection section = c.newInstance(new Queue());

    section.lock();
    assertTrue(section.tryLock());
    // The async supplier runs on another thread, so this tryLock must fail while the test thread
    // holds the section.
    assertFalse(CompletableFuture.supplyAsync(section::tryLock).get());
    // Both the lock and the tryLock acquisition are undone before another thread is expected to
    // get the section.
    section.releaseLock();
    section.unlock();
    assertTrue(CompletableFuture.supplyAsync(() -> {
      boolean got = section.tryLock();
      section.releaseLock();
      return got;
    }).get());
  }
}
