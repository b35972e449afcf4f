/*
 * Checks SplashStrategy.fromJson. Null, empty, malformed or empty-object input gives the defaults:
 * no show, hours 0 to 24, a cap of Integer.MAX_VALUE, a 600 s background minimum and a 0 interval.
 * Given fields are read as written, except a background minimum of zero or less, which falls back
 * to 600.
 */
package com.dorsafen.school.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SplashStrategyTest {
  @Test
  public void missingEmptyOrInvalidJsonKeepsDefaults() {
    // None of these four inputs makes fromJson throw.
    for (String json : new String[] {null, "", "not json", "{}"}) {
      SplashStrategy strategy = SplashStrategy.fromJson(json);
      assertFalse(strategy.show);
      assertEquals(0, strategy.startHour);
      assertEquals(24, strategy.endHour);
      assertEquals(Integer.MAX_VALUE, strategy.maxPerDay);
      assertFalse(strategy.fullScreen);
      assertFalse(strategy.showOnHotStart);
      assertEquals(600, strategy.hotStartMinBackgroundSeconds);
      assertEquals(0, strategy.hotStartMinIntervalSeconds);
    }
  }

  @Test
  public void fieldsParseAndOnlyANonPositiveBackgroundMinimumFallsBack() {
    SplashStrategy strategy = SplashStrategy.fromJson("{\"show\":true,\"startHour\":8,\"endHour\":22,"
        + "\"maxPerDay\":3,\"fullScreen\":true,\"showOnHotStart\":true,"
        + "\"hotStartMinBackgroundSeconds\":30,\"hotStartMinIntervalSeconds\":-5}");
    assertTrue(strategy.show && strategy.fullScreen && strategy.showOnHotStart);
    assertEquals(8, strategy.startHour);
    assertEquals(22, strategy.endHour);
    assertEquals(3, strategy.maxPerDay);
    assertEquals(30, strategy.hotStartMinBackgroundSeconds);
    // A negative interval is kept as written, unlike a non-positive background minimum.
    assertEquals(-5, strategy.hotStartMinIntervalSeconds);
    // Both 0 and -5 fall back to 600.
    assertEquals(600, SplashStrategy.fromJson("{\"hotStartMinBackgroundSeconds\":0}").hotStartMinBackgroundSeconds);
    assertEquals(600, SplashStrategy.fromJson("{\"hotStartMinBackgroundSeconds\":-5}").hotStartMinBackgroundSeconds);
  }
}
