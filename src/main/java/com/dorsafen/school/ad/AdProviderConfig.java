/*
 * Holds the ad provider's application id and splash slot id as constants; the class cannot be
 * instantiated.
 */
package com.dorsafen.school.ad;

public final class AdProviderConfig {

  /** CSJ / Pangle application id. */
  public static final String CSJ_APP_ID = "YOUR_CSJ_APP_ID";

  /** Pangle full-screen splash slot. */
  public static final String CSJ_SPLASH_SLOT_ID = "YOUR_CSJ_SPLASH_SLOT_ID";

  private AdProviderConfig() {
  }
}
