package com.soldanor.scheduling;

import static org.junit.Assert.*;

import com.soldanor.subscriptions.ConnectionSettings;
import java.lang.reflect.Field;
import org.junit.Test;

public class FlowLimitsTest {
  /**
   * A renamed field makes getDeclaredField throw NoSuchFieldException, which fails the test rather
   * than reading a wrong value.
   */
  private static long read(FlowLimits limits, String name) throws Exception {
    Field f = FlowLimits.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.getLong(limits);
  }

  @Test
  public void aChangeOfTheLiveSubscriptionsBufferTakesEffectWithinBounds() throws Exception {
    // Globals.settings is static, so this value stays set for any later test in the same run.
    Globals.settings.baseTimeout = 500;
    ConnectionSettings conn = new ConnectionSettings(false, true, 50, 300L, null, false);
    FlowLimits limits = new FlowLimits(conn, 0, 10, 100, -1, false);
    // The expected 50 and 300 are the third and fourth ConnectionSettings arguments.
    assertEquals(50, read(limits, "offset"));
    assertEquals(300, read(limits, "limit"));

    limits.setOffset(700);
    assertEquals(700, read(limits, "offset"));
    // -5 is expected to be raised to 0, and maxOffset + 1 lowered to maxOffset.
    limits.setOffset(-5);
    assertEquals(0, read(limits, "offset"));
    limits.setOffset(Globals.settings.maxOffset + 1);
    assertEquals(Globals.settings.maxOffset, read(limits, "offset"));
    limits.setWindowSize(2000);
    assertEquals(2000, read(limits, "windowSize"));
  }
}
